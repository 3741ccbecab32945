/*
 * Request body for editing a user: the UserInfo goes under the key user and the custom fields
 * under custom_fields, both set by the constructor.
 */
package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.customfields.CustomField;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class EditUser implements Serializable {
	@SerializedName(value = "user")
	public UserInfo userInfo;
	@SerializedName(value = "custom_fields")
	public List<CustomField> custom_fields;

	public EditUser(UserInfo user, List<CustomField> customFields) {
		this.userInfo = user;
		this.custom_fields = customFields;
	}
}
