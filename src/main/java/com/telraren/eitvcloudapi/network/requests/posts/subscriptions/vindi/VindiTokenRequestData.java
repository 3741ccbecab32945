/*
 * Card fields for a tokenization request, serialized by Gson under snake_case keys that match the
 * field names.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VindiTokenRequestData {
    @Expose
    @SerializedName("holder_name")
    public String holder_name;

    @Expose
    @SerializedName("card_expiration")
    public String card_expiration;

    @Expose
    @SerializedName("card_number")
    public String card_number;

    @Expose
    @SerializedName("card_cvv")
    public String card_cvv;

    /**
     * Starts as credit_card, and it and the company code keep these defaults unless the caller
     * overwrites them.
     */
    @Expose
    @SerializedName("payment_method_code")
    public String payment_method_code = "credit_card";

    @Expose
    @SerializedName("payment_company_code")
    public String payment_company_code = "";
}
