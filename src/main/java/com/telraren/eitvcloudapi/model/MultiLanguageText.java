package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import tc.c_2;

public class MultiLanguageText implements Serializable {
    @c_2(value = "en")
    public String en;

    @c_2(value = "es")
    public String es;

    @c_2(value = "pt")
    public String pt;

    @c_2(value = "de")
    public String de;

}
