package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

import tc.c_2;

public class Search {

    @c_2(value = "medias")
    public LinkedList<LantaRenInfo> medias;

    @c_2(value = "channels")
    public LinkedList<LantaRenInfo> channels;

    @c_2(value = "pagination")
    public Pagination pagination;

    @c_2(value = "channel_pagination")
    public Pagination channel_pagination;
}
