/*
 * Gson wrapper whose "channels" array fills the list of cached channel guides.
 */
package com.telraren.eitvcloudapi.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class GuideCached {

    @SerializedName(value = "channels")
    public List<ChannelGuideCached> list;
}
