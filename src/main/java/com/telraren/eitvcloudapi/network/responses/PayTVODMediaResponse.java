/*
 * Shape of a reply carrying one media item, a success flag, coupon errors and a coupon.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.telraren.eitvcloudapi.model.MediaInfo;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class PayTVODMediaResponse implements Serializable {

    /**
     * Bound from "video" or, when that is absent, from "audio", so one class serves both kinds.
     */
    @SerializedName(value = "video", alternate = "audio")
    public MediaInfo mediaInfo;

    /**
     * The JSON "status" boolean is read as success.
     */
    @SerializedName("status")
    public boolean success;

    public class Errors {
        @SerializedName("coupon")
        public List<String> coupon_errors;
    }

    @SerializedName("errors")
    public Errors errors;

    @SerializedName("coupon")
    public Coupon coupon;
}
