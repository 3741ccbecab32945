/*
 * User form body that sends the inherited device fields alongside the user's details nested under
 * user.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.model.user.DeviceInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FormUser extends DeviceInfo {

    @SerializedName("user") @Expose
    public FormUserData user;

}
