package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import tc.c_2;

public class UserGroup implements Serializable{

    @c_2(value = "pagination")
    public Pagination pagination;
    @c_2(value = "channels")
    public List<ChannelInfo> channelsInfo;
    @c_2(value = "user_group")
    public UserGroupInfo userGroupInfo;


}
