/*
 * Gson model for one application entry of an instance: its domain, collection and type, plus the
 * name and icon URL shown for the app.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class InstanceInfoAppMembers implements Serializable {

    @SerializedName(value = "domain")
    public String domain;

    @SerializedName(value = "collection")
    public String collection;

    @SerializedName(value = "type")
    public String type;

    @SerializedName(value = "app_name")
    public String app_name;

    @SerializedName(value = "app_icon_url")
    public String app_icon_url;
}
