/*
 * Gson model for a program entry, usually found nested in Program. The first block holds fields
 * shared with other media, such as counters, permissions, colours and URLs. The later block holds
 * fields that only programs have, such as all-day, DVR and the owning channel.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ProgramInfo implements Serializable {

    /*
     * Legenda:
     * Universal
     */
    @SerializedName(value = "id")
    public String id;

    /**
     * Tells whether comments are allowed on this program.
     */
    @SerializedName(value = "comment_perm")
    public boolean comment_perm;

    /**
     * Extra key/value attributes, each of which may point to a custom field.
     */
    @SerializedName(value = "properties")
    public List<Property> properties;

    @SerializedName(value = "collection")
    public String collection;

    @SerializedName(value = "color")
    public String color;

    /**
     * Comment count as an int, not the comments themselves.
     */
    @SerializedName(value = "comments")
    public int comments;

    @SerializedName(value = "date")
    public String date;

    @SerializedName(value = "description")
    public String description;

    /**
     * The field name matches the JSON key "deslikes" exactly as written.
     */
    @SerializedName(value = "deslikes")
    public int deslikes;

    /**
     * Start and end stay raw strings; no date parsing happens here.
     */
    @SerializedName(value = "end")
    public String end;

    @SerializedName(value = "impressions")
    public int impressions;

    @SerializedName(value = "likes")
    public int likes;

    @SerializedName(value = "rating_perm")
    public boolean rating_perm;

    @SerializedName(value = "recurring")
    public boolean recurring;

    @SerializedName(value = "start")
    public String start;

    @SerializedName(value = "terminated")
    public boolean terminated;

    /**
     * This key is camelCase, unlike the snake_case keys around it.
     */
    @SerializedName(value = "textColor")
    public String textColor;

    @SerializedName(value = "thumb_url")
    public String thumb_url;

    @SerializedName(value = "time_ago_in_words")
    public String time_ago_in_words;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "type")
    public String type;

    @SerializedName(value = "url")
    public String url;

    @SerializedName(value = "views")
    public int views;

    //específicos do program

    @SerializedName(value = "allDay")
    public boolean allDay;

    /**
     * Tells whether the program can be recorded with DVR.
     */
    @SerializedName(value = "has_dvr")
    public boolean has_dvr;

    @SerializedName(value = "name")
    public String name;

    /**
     * Id of the channel the program belongs to.
     */
    @SerializedName(value = "channel_id")
    public String channel_id;
}
