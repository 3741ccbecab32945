/*
 * Gson model pairing one media object, under JSON key "media", with CommentableMedia's fields.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class EventMedia extends CommentableMedia implements Serializable {
	
    @SerializedName(value = "media")
    public MediaInfo media;

}
