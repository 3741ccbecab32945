/*
 * Gson model for a subchannel: id, name, type, collection and its extra properties.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SubChannelInfo implements Serializable {
	
    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "type")
    public String type;

    @SerializedName(value = "collection")
    public String collection;

    /**
     * Package-private, unlike the other fields, so only code in this package can read it, although
     * Gson still fills it.
     */
    @SerializedName(value = "properties")
    List<Property> properties;
}
