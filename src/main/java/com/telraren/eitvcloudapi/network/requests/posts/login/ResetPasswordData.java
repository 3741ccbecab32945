/*
 * Password-reset body; the constructor builds the inner User so the email is serialized as
 * password_reset.email.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

public class ResetPasswordData {

    User password_reset;

    public ResetPasswordData(String email) {
        this.password_reset = new User(email);
    }

    public class User {
        public String email;

        public User(String email) {
            this.email = email;
        }
    }
}
