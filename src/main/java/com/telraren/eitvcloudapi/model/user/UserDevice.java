/*
 * A device token record whose platform the constructor always sets to android; both fields are
 * package-private and have no setters.
 */
package com.telraren.eitvcloudapi.model.user;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class UserDevice implements Serializable {
	@SerializedName(value = "platform")
	String platform;
	@SerializedName(value = "token")
	String token;

	public UserDevice(String deviceToken) {
		this.token = deviceToken;
		this.platform = "android";
	}
}
