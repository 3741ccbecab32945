/*
 * A user group's info with a page of its channels, mapped by Gson from the user_group, channels
 * and pagination keys.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class UserGroup implements Serializable{

    @SerializedName(value = "pagination")
    public Pagination pagination;
    @SerializedName(value = "channels")
    public List<ChannelInfo> channelsInfo;
    @SerializedName(value = "user_group")
    public UserGroupInfo userGroupInfo;


}
