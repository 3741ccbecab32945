/*
 * Fields of a user form, each mapped to a snake_case JSON key through SerializedName. Expose marks
 * every field, which matters only when the Gson instance excludes fields that lack it.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.requests.posts.PropertiesAttributes;

import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FormUserData {

    @SerializedName("name") @Expose
    public String name;

    @SerializedName("email") @Expose
    public String email;

    @SerializedName("email_confirmation") @Expose
    public String email_confirmation;

    @SerializedName("permission") @Expose
    public String permission;

    @SerializedName("password") @Expose
    public String password;

    @SerializedName("password_confirmation") @Expose
    public String password_confirmation;

    @SerializedName("language") @Expose
    public String language;

    @SerializedName("cpf") @Expose
    public String cpf;

    /**
     * As a primitive, this field is always serialized and defaults to false, while the String
     * fields stay null until set.
     */
    @SerializedName("brazilian") @Expose
    public boolean brazilian;

    @SerializedName("international_id") @Expose
    public String international_id;

    /**
     * Serialized as a JSON object whose keys are the map's keys and whose values are
     * PropertiesAttributes objects.
     */
    @SerializedName("properties_attributes") @Expose
    public Map<String, PropertiesAttributes> properties_attributes;
}
