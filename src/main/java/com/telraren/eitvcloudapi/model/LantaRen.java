package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import tc.c_2;

public class LantaRen extends CommentableMedia implements Serializable {

    @c_2(value = "media")
    public LantaRenInfo info;

    @c_2(value = "previous_media")
    public LantaRenInfo previous_media;

    @c_2(value = "next_media")
    public LantaRenInfo next_media;

    @c_2(value = "previous_subchannel")
    public SubChannelInfo previous_subchannel;

    @c_2(value = "next_subchannel")
    public SubChannelInfo next_subchannel;

}
