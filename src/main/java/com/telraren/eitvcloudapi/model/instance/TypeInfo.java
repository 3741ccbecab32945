package com.telraren.eitvcloudapi.model.instance;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Nome e estado de um tipo de conteudo da instancia
 */
public class TypeInfo implements Serializable {

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "title_singular")
    public String titleSingular;

    @SerializedName(value = "enabled")
    public boolean enabled;
}
