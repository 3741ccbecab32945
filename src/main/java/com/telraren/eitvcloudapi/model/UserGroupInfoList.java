package com.telraren.eitvcloudapi.model;

import java.util.List;

import tc.c_2;

public class UserGroupInfoList {
    @c_2("pagination")
    public Pagination pagination;
    @c_2("user_groups")
    public List<UserGroupInfo> userGroupList;
}
