/*
 * Gson model of one page of donations: the "donations" array with its pagination data.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DonationsList implements Serializable {

    @SerializedName(value = "donations")
    public List<Donation> donations;

    @SerializedName(value = "pagination")
    public Pagination pagination;
}
