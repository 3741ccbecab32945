/*
 * Request body holding only an activation code, sent under the key key.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

public class ActivationCodeLoginData {

    String key;

    public ActivationCodeLoginData(String key) {
        this.key = key;
    }
}
