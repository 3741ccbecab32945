package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;

import tc.c_2;

public class PageMedia implements Serializable {

    @c_2(value = "page")
    public String page;

    @c_2(value = "medias")
    public LinkedList<LantaRenInfo> medias;

    @c_2(value = "pagination")
    public Pagination pagination;
}
