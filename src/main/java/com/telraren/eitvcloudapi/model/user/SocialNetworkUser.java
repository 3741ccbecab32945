package com.telraren.eitvcloudapi.model.user;

import tc.c_2;

public class SocialNetworkUser{
	@c_2(value = "user")
	public boolean is_user;
	@c_2(value = "custom_fields")
	public boolean have_custom_fields;
}
