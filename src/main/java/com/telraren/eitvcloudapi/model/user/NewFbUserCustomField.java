/*
 * Holds a new user's UserInfo under the key user and custom fields under custom_fields; unlike
 * most models here, it is not Serializable.
 */
package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.customfields.CustomField;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class NewFbUserCustomField {
	@SerializedName(value = "custom_fields")
	public List<CustomField> custom_fields;
	@SerializedName(value = "user")
	public UserInfo NewFacebookUser;
}
