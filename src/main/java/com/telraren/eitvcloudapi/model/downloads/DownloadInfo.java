package com.telraren.eitvcloudapi.model.downloads;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/** A media's download: its stream (url) in the format asked for */
public class DownloadInfo implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("collection")
    public String collection;

    @SerializedName("name")
    public String name;

    @SerializedName("url")
    public String url;

    @SerializedName("format")
    public String format;
}
