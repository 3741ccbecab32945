package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import tc.c_2;

public class ProgramInfo implements Serializable {

    /*
     * Legenda:
     * Universal
     */
    @c_2(value = "id")
    public String id;

    @c_2(value = "comment_perm")
    public boolean comment_perm;

    @c_2(value = "properties")
    public List<Property> properties;

    @c_2(value = "collection")
    public String collection;

    @c_2(value = "color")
    public String color;

    @c_2(value = "comments")
    public int comments;

    @c_2(value = "date")
    public String date;

    @c_2(value = "description")
    public String description;

    @c_2(value = "deslikes")
    public int deslikes;

    @c_2(value = "end")
    public String end;

    @c_2(value = "impressions")
    public int impressions;

    @c_2(value = "likes")
    public int likes;

    @c_2(value = "rating_perm")
    public boolean rating_perm;

    @c_2(value = "recurring")
    public boolean recurring;

    @c_2(value = "start")
    public String start;

    @c_2(value = "terminated")
    public boolean terminated;

    @c_2(value = "textColor")
    public String textColor;

    @c_2(value = "thumb_url")
    public String thumb_url;

    @c_2(value = "time_ago_in_words")
    public String time_ago_in_words;

    @c_2(value = "title")
    public String title;

    @c_2(value = "type")
    public String type;

    @c_2(value = "url")
    public String url;

    @c_2(value = "views")
    public int views;

    //específicos do program

    @c_2(value = "allDay")
    public boolean allDay;

    @c_2(value = "has_dvr")
    public boolean has_dvr;

    @c_2(value = "name")
    public String name;

    @c_2(value = "channel_id")
    public String channel_id;
}
