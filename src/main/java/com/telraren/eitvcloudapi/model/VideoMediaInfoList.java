/*
 * One page of video entries, read by Gson from the "videos" and "pagination" keys and exposed
 * through the DefaultMediaList getters.
 */
package com.telraren.eitvcloudapi.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class VideoMediaInfoList extends DefaultMediaList {
    @SerializedName(value = "videos")
    private List<MediaInfo> mediaList;

    @SerializedName(value = "pagination")
    private Pagination pagination;

    /**
     * Returns null if the response had no "videos" key.
     */
    @Override
    public List<MediaInfo> getMediaList() {
        return mediaList;
    }

    @Override
    public Pagination getPagination() {
        return pagination;
    }
}
