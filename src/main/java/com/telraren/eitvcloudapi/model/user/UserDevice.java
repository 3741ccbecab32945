package com.telraren.eitvcloudapi.model.user;

import java.io.Serializable;

import tc.c_2;

public class UserDevice implements Serializable {
	@c_2(value = "platform")
	String platform;
	@c_2(value = "token")
	String token;

	public UserDevice(String deviceToken) {
		this.token = deviceToken;
		this.platform = "android";
	}
}
