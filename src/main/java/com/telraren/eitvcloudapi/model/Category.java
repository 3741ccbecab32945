/*
 * One page of a category as Gson reads it: the category's id, name and thumbnail path, the media
 * on this page, and the pagination used to ask for the next page.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Category implements Serializable {

    @SerializedName(value = "category")
    public CategoryInfo categoryInfo;

    @SerializedName(value = "medias")
    public List<MediaInfo> medias;

    @SerializedName(value = "pagination")
    public Pagination pagination;

    public Pagination getPagination() {
        return pagination;
    }

    /**
     * Nested so it can map the "category" object that the response wraps around the category's own
     * fields.
     */
    public static class CategoryInfo implements Serializable {

        @SerializedName(value = "id")
        public String id;

        @SerializedName(value = "name")
        public String name;

        @SerializedName(value = "thumb_url")
        public String thumb_url;
    }
}
