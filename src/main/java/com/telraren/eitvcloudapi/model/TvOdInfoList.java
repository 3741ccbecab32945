package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;

import tc.c_2;

public class TvOdInfoList implements Serializable{
    @c_2("pagination")
    public Pagination pagination;
    @c_2("tvods")
    public LinkedList<TvOdInfo> tvods;
}
