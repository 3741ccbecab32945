/*
 * Gson model for one page's media: the page value, its media list and the pagination for that
 * list.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

public class PageMedia implements Serializable {

    @SerializedName(value = "page")
    public String page;

    @SerializedName(value = "medias")
    public LinkedList<MediaInfo> medias;

    @SerializedName(value = "pagination")
    public Pagination pagination;
}
