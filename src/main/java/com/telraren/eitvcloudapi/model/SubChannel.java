package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;

import tc.c_2;

/**
 * SubChannel de um canal
 */
public class SubChannel implements Serializable {

    @c_2(value = "subchannel")
    public SubChannelInfo subChannelInfo;

    @c_2(value = "medias")
    public LinkedList<LantaRenInfo> medias;

    @c_2(value = "pagination")
    public Pagination pagination;

    public ChannelInfo rootChannelInfo;
}
