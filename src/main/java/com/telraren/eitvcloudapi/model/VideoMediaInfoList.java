package com.telraren.eitvcloudapi.model;

import java.util.List;

import tc.c_2;

public class VideoMediaInfoList extends DefaultMediaList {
    @c_2(value = "videos")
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
