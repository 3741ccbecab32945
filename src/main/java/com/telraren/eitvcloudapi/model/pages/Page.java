package com.telraren.eitvcloudapi.model.pages;

import com.telraren.eitvcloudapi.model.LantaRenInfo;

import java.io.Serializable;

import tc.c_2;

public class Page implements Serializable {
	@c_2(value = "page")
	public String page;
	@c_2(value = "position")
	public int position;
	@c_2(value = "media")
	public LantaRenInfo media;

	public static String TYPE_COMPONENTS = "page_item";
	public static String TYPE_HTML = "html";
}
