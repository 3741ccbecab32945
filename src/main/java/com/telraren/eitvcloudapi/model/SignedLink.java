package com.telraren.eitvcloudapi.model;

import tc.c_2;

/**
 * Token para URL assinada
 */
public class SignedLink {
	@c_2(value = "access_token")
	public String access_token;
	@c_2(value = "url")
	public String url;
}
