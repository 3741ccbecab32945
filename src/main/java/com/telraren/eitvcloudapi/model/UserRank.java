/*
 * One ranking entry read by Gson: a name, a thumb_url string, points and position.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class UserRank implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("thumb_url")
    public String thumb_url;
    /**
     * These are primitive ints, so they stay 0 when the key is absent rather than becoming null.
     */
    @SerializedName("points")
    public int  points;
    @SerializedName("position")
    public int  position;

}
