package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import tc.c_2;

/**
 * Propriedades adicionais da mídia.
 */
public class Property implements Serializable {

    @c_2(value = "id")
    public String id;

    @c_2(value = "value")
    public String value;

    @c_2(value = "custom_field_id")
    public String custom_field_id;

}
