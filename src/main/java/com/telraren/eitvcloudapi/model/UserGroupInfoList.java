/*
 * A page of UserGroupInfo objects from the user_groups key, with its pagination data.
 */
package com.telraren.eitvcloudapi.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class UserGroupInfoList {
    @SerializedName("pagination")
    public Pagination pagination;
    @SerializedName("user_groups")
    public List<UserGroupInfo> userGroupList;
}
