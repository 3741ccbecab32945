/*
 * Error map for a subscribe reply: its coupon key holds a list of messages under the FIELD key.
 */
package com.telraren.eitvcloudapi.network.responses;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ErrorsSubscribe {
    @SerializedName("coupon")
    public Coupon coupon;

    public class Coupon {
        @SerializedName("FIELD")
        public List<String> field;
    }
}
