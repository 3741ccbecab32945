/*
 * Maps a tvod JSON array to a list of SubscriptionInfo rather than TvOdInfo.
 */
package com.telraren.eitvcloudapi.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TvOdUser {
    @SerializedName("tvod")
    public List<SubscriptionInfo> tvod;
}
