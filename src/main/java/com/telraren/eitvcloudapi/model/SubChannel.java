/*
 * Gson model for a subchannel with its media list and pagination; rootChannelInfo carries no
 * @SerializedName and holds a ChannelInfo alongside the deserialized data.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

/**
 * SubChannel de um canal
 */
public class SubChannel implements Serializable {

    @SerializedName(value = "subchannel")
    public SubChannelInfo subChannelInfo;

    @SerializedName(value = "medias")
    public LinkedList<MediaInfo> medias;

    @SerializedName(value = "pagination")
    public Pagination pagination;

    public ChannelInfo rootChannelInfo;
}
