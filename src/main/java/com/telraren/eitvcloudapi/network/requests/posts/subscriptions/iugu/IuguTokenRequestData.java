/*
 * Request body serialized by Gson, with each field mapped to the JSON key named in its annotation.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IuguTokenRequestData {
    @Expose
    @SerializedName("account_id")
    public String account_id;

    /**
     * Defaults to "credit_card" unless overwritten before sending.
     */
    @Expose
    @SerializedName("method")
    public String method = "credit_card";

    @Expose
    @SerializedName("test")
    public boolean test;

    @Expose
    @SerializedName("data")
    public IuguCardData data;
}
