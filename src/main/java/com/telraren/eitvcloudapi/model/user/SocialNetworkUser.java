/*
 * Two flags read from the keys user and custom_fields, stored as is_user and have_custom_fields.
 */
package com.telraren.eitvcloudapi.model.user;

import com.google.gson.annotations.SerializedName;

public class SocialNetworkUser{
	@SerializedName(value = "user")
	public boolean is_user;
	@SerializedName(value = "custom_fields")
	public boolean have_custom_fields;
}
