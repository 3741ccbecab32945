/*
 * Core user profile shared by User, EditUser, GenericUser and the registration bodies. It carries
 * identity, login-type flags, display data, language, account settings and a list of properties.
 */
package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.Property;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class UserInfo implements Serializable {
	@SerializedName(value = "collection")
	public String collection;
	@SerializedName(value = "id")
	public String id;
	@SerializedName(value = "type")
	public String type;
	/**
	 * facebook, google and guest are separate booleans, each false when its key is absent; nothing
	 * here keeps more than one of them from being true.
	 */
	@SerializedName(value = "facebook")
	public boolean facebook;
	@SerializedName(value = "google")
	public boolean google;
	@SerializedName(value = "guest")
	public boolean guest;
	@SerializedName(value = "thumb_url")
	public String thumb_url;
	@SerializedName(value = "user_file")
	public String user_file;
	@SerializedName(value = "name")
	public String name;
	@SerializedName(value = "email")
	public String email;
	@SerializedName(value = "language")
	public String language;
	@SerializedName(value = "brazilian")
	public boolean brazilian;
	/**
	 * parental_control is an int, so it is 0 when the key is missing.
	 */
	@SerializedName(value = "parental_control")
	public int parental_control;
	@SerializedName(value = "password_locked")
	public boolean password_locked;
	@SerializedName(value = "email_unsubscribed")
	public boolean email_unsubscribed;
	/**
	 * Kept as a string, so leading zeros in the digits survive.
	 */
	@SerializedName(value = "payment_card_last_4_digits")
	public String payment_card_last_4_digits;
	@SerializedName(value = "properties")
	public List<Property> properties;
	@SerializedName(value = "soldatec")
	public String soldatec;
	@SerializedName(value = "cpf")
	public String cpf;
	/**
	 * permission is a free string, and no values are checked here.
	 */
	@SerializedName(value = "permission")
	public String permission;

}
