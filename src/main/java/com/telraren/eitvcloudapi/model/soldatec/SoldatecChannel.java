package com.telraren.eitvcloudapi.model.soldatec;

import java.io.Serializable;

import tc.c_2;

public class SoldatecChannel implements Serializable{
	@c_2(value="serviceId")
	public String serviceId;
	@c_2(value="company")
	public String company;
}
