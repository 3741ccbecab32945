package com.telraren.eitvcloudapi.model;

import java.util.List;

import tc.c_2;

/**
 * Lista de LantaRenInfo das playlists
 */
public class PlaylistInfoList extends DefaultMediaList {
	
    @c_2(value = "playlists")
    private List<LantaRenInfo> mediaList;

    @c_2(value = "pagination")
    private Pagination pagination;

    @Override
    public List<LantaRenInfo> getMediaList() {
        return mediaList;
    }

    @Override
    public Pagination getPagination() {
        return pagination;
    }
}
