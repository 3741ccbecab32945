/*
 * Gson model of an achievement: its id, name, plain and HTML descriptions, point value, and flags
 * for whether it is blocked and whether it has a certificate.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Achievement implements Serializable {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "description")
    public String description;

    @SerializedName(value = "html_description")
    public String html_description;

    @SerializedName(value = "points")
    public int points;

    @SerializedName(value = "blocked")
    public boolean blocked;

    @SerializedName(value = "certificate")
    public boolean certificate;
}
