package com.telraren.eitvcloudapi.model.pages;

import com.telraren.eitvcloudapi.model.ImageMetadata;

import java.io.Serializable;

import tc.c_2;

public class SliderItem implements Serializable {
	@c_2(value = "member_type")
	public String memberType;
	@c_2(value = "member_id")
	public String memberId;
	@c_2(value = "image_url")
	public String image_url;
	@c_2(value = "url")
	public String url;
	@c_2(value = "image_metadata")
	public ImageMetadata image_metadata;
}
