package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import tc.c_2;

public class SubChannelInfo implements Serializable {
	
    @c_2(value = "id")
    public String id;

    @c_2(value = "name")
    public String name;

    @c_2(value = "type")
    public String type;

    @c_2(value = "collection")
    public String collection;

    @c_2(value = "properties")
    List<Property> properties;
}
