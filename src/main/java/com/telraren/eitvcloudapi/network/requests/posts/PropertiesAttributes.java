/*
 * Value of one custom field, sent with the field id, its own id and the value under snake_case
 * keys.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PropertiesAttributes {
    @Expose
    @SerializedName("custom_field_id")
    public String custom_field_id;

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("value")
    public String value;
}
