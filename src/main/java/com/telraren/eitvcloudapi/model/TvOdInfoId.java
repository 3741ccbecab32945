package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import tc.c_2;

public class TvOdInfoId implements Serializable {
    @c_2("tvod")
    public TvOdInfo tvod;
}
