/*
 * Body for the email verification request; the constructor wraps the password in a nested
 * UserVerificationData so that it is sent under a user object.
 */
package com.telraren.eitvcloudapi.network.requests.puts;

public class EmailVerificationData {
    /**
     * Class with verification data
     */

    public UserVerificationData user;

    public EmailVerificationData(String password) {
        this.user = new UserVerificationData(password);
    }

    public class UserVerificationData {
        public String password;

        public UserVerificationData(String password) {
            this.password = password;
        }
    }
}
