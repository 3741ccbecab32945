/*
 * Gson model exposing the JSON "playlists" array and "pagination" through the DefaultMediaList
 * getters, so playlist listings can be handled like other media lists.
 */
package com.telraren.eitvcloudapi.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Lista de MediaInfo das playlists
 */
public class PlaylistInfoList extends DefaultMediaList {
	
    @SerializedName(value = "playlists")
    private List<MediaInfo> mediaList;

    @SerializedName(value = "pagination")
    private Pagination pagination;

    @Override
    public List<MediaInfo> getMediaList() {
        return mediaList;
    }

    @Override
    public Pagination getPagination() {
        return pagination;
    }
}
