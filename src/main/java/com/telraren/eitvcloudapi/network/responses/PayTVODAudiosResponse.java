/*
 * Shape of a reply carrying audio media info, a boolean status, per-field errors and a coupon.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.telraren.eitvcloudapi.model.MediaInfo;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class PayTVODAudiosResponse {

    /**
     * Package-private, so code outside this package cannot read it directly.
     */
    @SerializedName("audio")
    MediaInfo audio;

    public class Audio implements Serializable {
        /**
         * Messages are read from the key "FIELD" inside the audio errors.
         */
        @SerializedName("FIELD")
        List<String> error_message;
    }

    public class Errors implements Serializable {
        @SerializedName("audio")
        public Audio audio;
    }

    @SerializedName("status")
    public boolean status;

    @SerializedName("errors")
    public Errors errors;

    @SerializedName("coupon")
    public Coupon coupon;
}
