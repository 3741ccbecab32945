/*
 * Login body that combines the inherited device fields with login and password; these are
 * package-private and set only by the constructor.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.model.user.DeviceInfo;

import com.google.gson.annotations.SerializedName;

public class LoginData extends DeviceInfo {

    @SerializedName("login")
    String login;

    @SerializedName("password")
    String password;

    public LoginData(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
