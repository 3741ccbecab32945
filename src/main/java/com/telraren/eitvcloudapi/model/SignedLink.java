/*
 * Gson model pairing an access token with the URL it signs.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * Token para URL assinada
 */
public class SignedLink {
	@SerializedName(value = "access_token")
	public String access_token;
	@SerializedName(value = "url")
	public String url;
}
