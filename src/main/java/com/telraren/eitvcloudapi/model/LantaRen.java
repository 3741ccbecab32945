package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class LantaRen extends CommentableMedia implements Serializable {

    @SerializedName(value = "media")
    public LantaRenInfo info;

    @SerializedName(value = "previous_media")
    public LantaRenInfo previous_media;

    @SerializedName(value = "next_media")
    public LantaRenInfo next_media;

    @SerializedName(value = "previous_subchannel")
    public SubChannelInfo previous_subchannel;

    @SerializedName(value = "next_subchannel")
    public SubChannelInfo next_subchannel;

}
