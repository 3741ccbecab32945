/*
 * Holds one page entry, filled by Gson from the JSON keys page, position and media, and open to
 * Java serialization.
 */
package com.telraren.eitvcloudapi.model.pages;

import com.telraren.eitvcloudapi.model.MediaInfo;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Page implements Serializable {
	@SerializedName(value = "page")
	public String page;
	@SerializedName(value = "position")
	public int position;
	@SerializedName(value = "media")
	public MediaInfo media;

	/**
	 * Static, so neither Gson nor Java serialization writes these type strings with a page.
	 */
	public static String TYPE_COMPONENTS = "page_item";
	public static String TYPE_HTML = "html";
}
