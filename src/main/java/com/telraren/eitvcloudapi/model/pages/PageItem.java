/*
 * Holds one item of a page as read from JSON by Gson. Its kind-specific settings sit in the nested
 * PageItemValues, and client-side fields are kept beside the JSON ones.
 */
package com.telraren.eitvcloudapi.model.pages;

import com.telraren.eitvcloudapi.model.PageMedia;

import java.io.Serializable;
import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

public class PageItem implements Serializable {
	@SerializedName(value = "type")
	public String type;
	@SerializedName(value = "id")
	public String id;
	@SerializedName(value = "collection")
	public String collection;
	/**
	 * position is an int, so a missing key leaves it at 0.
	 */
	@SerializedName(value = "position")
	public int position;
	@SerializedName(value = "page_item_type")
	public String page_item_type;
	@SerializedName(value = "page_item_text")
	public String page_item_text;
	/**
	 * The field after "local vars" has no SerializedName, so Gson reads and writes it under its
	 * own name, pageMediasAlreadyRequested; it is false until client code sets it.
	 */
	@SerializedName(value = "page_item_values")
	public PageItemValues page_item_values;

	//local vars
	public boolean pageMediasAlreadyRequested;

	/**
	 * Puts the html text, slider and carousel settings side by side in one flat object. As a
	 * non-static inner class, each instance is tied to an enclosing PageItem, and pageMedia below
	 * is mapped by Gson under its field name.
	 */
	public class PageItemValues implements Serializable {
		@SerializedName(value = "html_text")
		public String html_text;
		@SerializedName(value = "slider_type")
		public String slider_type;
		@SerializedName(value = "slider_items")
		public LinkedList<SliderItem> slider_items;
		@SerializedName(value = "carousel_item_display_description")
		public boolean carousel_item_display_description;
		/**
		 * carousel_num_items is an int and the carousel flags are booleans, so missing keys leave
		 * 0 and false.
		 */
		@SerializedName(value = "carousel_num_items")
		public int carousel_num_items;
		@SerializedName(value = "carousel_collection_type")
		public String carousel_collection_type;
		@SerializedName(value = "carousel_poster")
		public boolean carousel_poster;
		@SerializedName(value = "carousel_display_text")
		public boolean carousel_display_text;
		@SerializedName(value = "carousel_type")
		public String carousel_type;

		//local vars
		public PageMedia pageMedia;
	}
}
