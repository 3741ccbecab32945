/*
 * Gson model for one media's detail: the media itself, its previous and next media and its
 * previous and next subchannels, alongside CommentableMedia's fields. Any neighbour absent from
 * the JSON stays null.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Media extends CommentableMedia implements Serializable {

    @SerializedName(value = "media")
    public MediaInfo info;

    @SerializedName(value = "previous_media")
    public MediaInfo previous_media;

    @SerializedName(value = "next_media")
    public MediaInfo next_media;

    @SerializedName(value = "previous_subchannel")
    public SubChannelInfo previous_subchannel;

    @SerializedName(value = "next_subchannel")
    public SubChannelInfo next_subchannel;

}
