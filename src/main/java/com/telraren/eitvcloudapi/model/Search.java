/*
 * Gson model holding two MediaInfo lists, medias and channels, each paired with its own pagination
 * object.
 */
package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

public class Search {

    @SerializedName(value = "medias")
    public LinkedList<MediaInfo> medias;

    @SerializedName(value = "channels")
    public LinkedList<MediaInfo> channels;

    @SerializedName(value = "pagination")
    public Pagination pagination;

    @SerializedName(value = "channel_pagination")
    public Pagination channel_pagination;
}
