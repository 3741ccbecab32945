/*
 * Gson model of an ad entry: a numeric id, the tag URL used on mobile, and its display and
 * inventory-type strings as the server sends them.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Advertisement implements Serializable {

    @SerializedName(value = "ad_id")
    public int ad_id;

    @SerializedName(value = "ad_mobile_tag_url")
    public String ad_mobile_tag_url;

    @SerializedName(value = "ad_display")
    public String ad_display;

    @SerializedName(value = "ad_inventory_type")
    public String ad_inventory_type;
}
