/*
 * Two string values read from the purchase and rental keys. Either one stays null when its key is
 * absent.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class TvOdType implements Serializable {

    @SerializedName("purchase")
    public String purchase;
    @SerializedName("rental")
    public String rental;
}
