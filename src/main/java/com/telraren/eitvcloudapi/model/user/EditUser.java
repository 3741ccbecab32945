package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.customfields.CustomField;

import java.io.Serializable;
import java.util.List;

import tc.c_2;

public class EditUser implements Serializable {
	@c_2(value = "user")
	public UserInfo userInfo;
	@c_2(value = "custom_fields")
	public List<CustomField> custom_fields;

	public EditUser(UserInfo user, List<CustomField> customFields) {
		this.userInfo = user;
		this.custom_fields = customFields;
	}
}
