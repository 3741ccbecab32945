package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.customfields.CustomField;

import java.io.Serializable;
import java.util.List;

import tc.c_2;

public class NewRegularUser implements Serializable {
	@c_2(value = "user")
	public UserInfo NewUserInfo;
	@c_2(value = "custom_fields")
	public List<CustomField> custom_fields;
}
