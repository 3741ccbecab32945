package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import tc.c_2;

public class InstanceInfoAppMembers implements Serializable {

    @c_2(value = "domain")
    public String domain;

    @c_2(value = "collection")
    public String collection;

    @c_2(value = "type")
    public String type;

    @c_2(value = "app_name")
    public String app_name;

    @c_2(value = "app_icon_url")
    public String app_icon_url;
}
