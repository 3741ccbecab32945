package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import tc.c_2;

public class Pagination implements Serializable {

    @c_2(value = "last")
    public boolean last = true;

    @c_2(value = "current")
    public int current = 1;

}
