/*
 * Gson model of one donation: its name, integer value and status string as the server sends them.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Donation implements Serializable {

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "value")
    public int value;

    @SerializedName(value = "status")
    public String status;
}
