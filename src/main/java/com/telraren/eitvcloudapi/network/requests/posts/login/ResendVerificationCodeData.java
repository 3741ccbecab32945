/*
 * Body that sends only the email address whose verification code should be resent.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.google.gson.annotations.SerializedName;

public class ResendVerificationCodeData {

    @SerializedName("email")
    String email;

    public ResendVerificationCodeData(String email) {
        this.email = email;
    }
}
