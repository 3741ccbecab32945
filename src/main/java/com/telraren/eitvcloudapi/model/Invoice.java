/*
 * Gson model for a single invoice: its date, status, payment URL, expiry, amount and any errors
 * reported against it.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Invoice implements Serializable {

    @SerializedName(value = "date")
    public String date;

    @SerializedName(value = "status")
    public String status;

    @SerializedName(value = "url")
    public String url;

    /**
     * InvoiceError has no annotations, so its fields bind by their Java names.
     */
    @SerializedName(value = "errors")
    public List<InvoiceError> errors;

    /**
     * A double keeps fractional amounts.
     */
    @SerializedName(value = "value")
    public double value;

    @SerializedName(value = "expires_at")
    public String expires_at;
}
