package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.Property;

import java.io.Serializable;
import java.util.List;

import tc.c_2;

public class UserInfo implements Serializable {
	@c_2(value = "collection")
	public String collection;
	@c_2(value = "id")
	public String id;
	@c_2(value = "type")
	public String type;
	@c_2(value = "facebook")
	public boolean facebook;
	@c_2(value = "google")
	public boolean google;
	@c_2(value = "guest")
	public boolean guest;
	@c_2(value = "thumb_url")
	public String thumb_url;
	@c_2(value = "user_file")
	public String user_file;
	@c_2(value = "name")
	public String name;
	@c_2(value = "email")
	public String email;
	@c_2(value = "language")
	public String language;
	@c_2(value = "brazilian")
	public boolean brazilian;
	@c_2(value = "parental_control")
	public int parental_control;
	@c_2(value = "password_locked")
	public boolean password_locked;
	@c_2(value = "email_unsubscribed")
	public boolean email_unsubscribed;
	@c_2(value = "payment_card_last_4_digits")
	public String payment_card_last_4_digits;
	@c_2(value = "properties")
	public List<Property> properties;
	@c_2(value = "soldatec")
	public String soldatec;
	@c_2(value = "cpf")
	public String cpf;
	@c_2(value = "permission")
	public String permission;

}
