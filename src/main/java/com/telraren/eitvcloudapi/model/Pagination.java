/*
 * Gson model for the position of a page within a paged listing.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Pagination implements Serializable {

    /**
     * When the key is absent, Gson leaves the field initializers in place, so a bare object reads
     * as page 1, last.
     */
    @SerializedName(value = "last")
    public boolean last = true;

    @SerializedName(value = "current")
    public int current = 1;

}
