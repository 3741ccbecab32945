/*
 * Login data where username maps to the key user and key maps to license; password and pin keep
 * their names.
 */
package com.telraren.eitvcloudapi.model.soldatec;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class SoldatecUser implements Serializable{
	@SerializedName(value="user")
	public String username;
	@SerializedName(value="password")
	public String password;
	@SerializedName(value="pin")
	public String pin;
	@SerializedName(value="license")
	public String key;
}
