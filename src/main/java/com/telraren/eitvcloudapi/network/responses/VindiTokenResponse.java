/*
 * Serializable Gson-bound reply whose payment_profile object carries a gateway_token string, read
 * as payment_profile.gateway_token.
 */
package com.telraren.eitvcloudapi.network.responses;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class VindiTokenResponse implements Serializable {

    @SerializedName("payment_profile")
    public PaymentProfile payment_profile;

    public class PaymentProfile {
        @SerializedName("gateway_token")
        public String gateway_token;
    }
}
