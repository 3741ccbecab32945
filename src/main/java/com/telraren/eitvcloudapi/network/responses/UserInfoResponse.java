/*
 * Pairs a User with the success flag held in RequestResponse; both are set in the constructor and
 * read only through getters.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.telraren.eitvcloudapi.model.user.User;

public class UserInfoResponse extends RequestResponse {

    private User userInfo;

    public UserInfoResponse(final User userInfo, final boolean succeed) {
        super(succeed);
        this.userInfo = userInfo;
    }

    public User getUserInfo() {
        return userInfo;
    }
}
