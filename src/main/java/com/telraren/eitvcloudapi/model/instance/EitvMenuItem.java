/*
 * Gson model of a navigation menu item with its availability, link, thumbnail and multi-language
 * bar text.
 */
package com.telraren.eitvcloudapi.model.instance;

import com.telraren.eitvcloudapi.model.MultiLanguageText;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class EitvMenuItem implements Serializable {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "available")
    public boolean available;

    @SerializedName(value = "url")
    public String url;

    @SerializedName(value = "thumb_url")
    public String thumb_url;

    @SerializedName(value = "navigation_bar_text")
    public MultiLanguageText navigation_bar_text;

    /**
     * These two fields carry no annotation, so Gson maps them by field name and leaves 0 and false
     * when they are absent.
     */
    public int thumb_id;

    public boolean selected;
}
