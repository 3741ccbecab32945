/*
 * Gson-mapped option of a choice custom field, holding its label in pt, en, es and de plus a
 * parent_value string.
 */
package com.telraren.eitvcloudapi.model.customfields;

import com.google.gson.annotations.SerializedName;

public class MultiValueCustomField {

    @SerializedName("pt")
    public String pt;

    @SerializedName("en")
    public String en;

    @SerializedName("es")
    public String es;

    @SerializedName("de")
    public String de;

    @SerializedName("parent_value")
    public String parent_value;

}
