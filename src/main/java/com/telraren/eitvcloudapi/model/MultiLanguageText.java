/*
 * Gson model for a text given in several languages, with one field per language key "en", "es",
 * "pt" and "de".
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class MultiLanguageText implements Serializable {
    @SerializedName(value = "en")
    public String en;

    @SerializedName(value = "es")
    public String es;

    @SerializedName(value = "pt")
    public String pt;

    @SerializedName(value = "de")
    public String de;

}
