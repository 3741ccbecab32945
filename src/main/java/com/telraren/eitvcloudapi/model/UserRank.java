package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import tc.c_2;

public class UserRank implements Serializable {
    @c_2("name")
    public String name;
    @c_2("thumb_url")
    public String thumb_url;
    @c_2("points")
    public int  points;
    @c_2("position")
    public int  position;

}
