package com.telraren.eitvcloudapi.model.pages;

import com.telraren.eitvcloudapi.model.PageMedia;

import java.io.Serializable;
import java.util.LinkedList;

import tc.c_2;

public class PageItem implements Serializable {
	@c_2(value = "type")
	public String type;
	@c_2(value = "id")
	public String id;
	@c_2(value = "collection")
	public String collection;
	@c_2(value = "position")
	public int position;
	@c_2(value = "page_item_type")
	public String page_item_type;
	@c_2(value = "page_item_text")
	public String page_item_text;
	@c_2(value = "page_item_values")
	public PageItemValues page_item_values;

	//local vars
	public boolean pageMediasAlreadyRequested;

	public class PageItemValues {
		@c_2(value = "html_text")
		public String html_text;
		@c_2(value = "slider_type")
		public String slider_type;
		@c_2(value = "slider_items")
		public LinkedList<SliderItem> slider_items;
		@c_2(value = "carousel_item_display_description")
		public boolean carousel_item_display_description;
		@c_2(value = "carousel_num_items")
		public int carousel_num_items;
		@c_2(value = "carousel_collection_type")
		public String carousel_collection_type;
		@c_2(value = "carousel_poster")
		public boolean carousel_poster;
		@c_2(value = "carousel_display_text")
		public boolean carousel_display_text;
		@c_2(value = "carousel_type")
		public String carousel_type;

		//local vars
		public PageMedia pageMedia;
	}
}
