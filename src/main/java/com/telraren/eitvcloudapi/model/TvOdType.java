package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import tc.c_2;

public class TvOdType implements Serializable {

    @c_2("purchase")
    public String purchase;
    @c_2("rental")
    public String rental;
}
