/*
 * Body for registering a user: the UserInfo goes under the key user, despite the field name
 * NewUserInfo, and custom fields under custom_fields.
 */
package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.customfields.CustomField;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class NewRegularUser implements Serializable {
	@SerializedName(value = "user")
	public UserInfo NewUserInfo;
	@SerializedName(value = "custom_fields")
	public List<CustomField> custom_fields;
}
