/*
 * Channel details: it inherits every MediaInfo field and adds the live-stream settings and the
 * user's subscription flag.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ChannelInfo extends MediaInfo implements Serializable {

    /**
     * The stream fields are plain strings from the server; nothing here checks whether they are
     * consistent with live_linear.
     */
    @SerializedName(value = "live_linear")
    public boolean live_linear;

    @SerializedName(value = "live_stream_type")
    public String live_stream_type;

    @SerializedName(value = "live_stream_media_type")
    public String live_stream_media_type;

    @SerializedName(value = "live_stream_media_url")
    public String live_stream_media_url;

    @SerializedName(value = "live_stream_soldatec")
    public String live_stream_soldatec;

    @SerializedName(value = "subscribed")
    public boolean subscribed;
}
