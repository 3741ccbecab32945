/*
 * Body that nests a password under user; the no-argument constructor still creates user but leaves
 * password null.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

public class RemoveUserData {

    User user;

    public RemoveUserData(String password) {
        this.user = new User(password);
    }

    public RemoveUserData() {
        this.user = new User();
    }

    public class User {
        public String password;

        public User(String password) {
            this.password = password;
        }

        public User() {}
    }
}
