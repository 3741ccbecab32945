package com.telraren.eitvcloudapi.model.customfields;

import serialization.JsonName;

public class MultiValueCustomField {

    @JsonName("pt")
    public String pt;

    @JsonName("en")
    public String en;

    @JsonName("es")
    public String es;

    @JsonName("parent_value")
    public String parent_value;

}
