package com.telraren.eitvcloudapi.model.soldatec;

import java.io.Serializable;

import tc.c_2;

public class SoldatecUser implements Serializable{
	@c_2(value="user")
	public String username;
	@c_2(value="password")
	public String password;
	@c_2(value="pin")
	public String pin;
	@c_2(value="license")
	public String key;
}
