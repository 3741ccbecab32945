/*
 * Gson model for one additional attribute of a media item: its id, its value as a string, and the
 * custom field it fills.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Propriedades adicionais da mídia.
 */
public class Property implements Serializable {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "value")
    public String value;

    /**
     * Id of the custom field definition that this value belongs to.
     */
    @SerializedName(value = "custom_field_id")
    public String custom_field_id;

}
