/*
 * One slider entry pointing at a member by type and id, with image and link URLs; memberType and
 * memberId map to member_type and member_id.
 */
package com.telraren.eitvcloudapi.model.pages;

import com.telraren.eitvcloudapi.model.ImageMetadata;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class SliderItem implements Serializable {
	@SerializedName(value = "member_type")
	public String memberType;
	@SerializedName(value = "member_id")
	public String memberId;
	@SerializedName(value = "image_url")
	public String image_url;
	@SerializedName(value = "url")
	public String url;
	@SerializedName(value = "image_metadata")
	public ImageMetadata image_metadata;
}
