/*
 * Gson model of one page of channels: the "channels" array plus the pagination data that comes
 * with it.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ChannelInfoList implements Serializable {

    @SerializedName(value = "channels")
    public List<ChannelInfo> list;

    @SerializedName(value = "pagination")
    public Pagination pagination;
}
