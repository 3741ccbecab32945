/*
 * Pairs a user's UserInfo with its custom fields; custom_fields has no SerializedName, so Gson
 * uses its field name.
 */
package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.customfields.CustomField;

import java.io.Serializable;
import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

public class GenericUser implements Serializable {
	@SerializedName(value = "user")
	public UserInfo userInfo;
	public LinkedList<CustomField> custom_fields;

	public GenericUser(UserInfo user, LinkedList<CustomField> customFields) {
		this.userInfo = user;
		this.custom_fields = customFields;
	}

	/**
	 * Returns the first field whose id equals child ignoring case, e.g. "Age" matches "age", or
	 * null when none does. It throws NullPointerException if custom_fields or a field id is null.
	 */
	public CustomField findParent(String child) {
		for (CustomField field : custom_fields) {
			if (field.id.equalsIgnoreCase(child))
				return field;
		}
		return null;
	}

}
