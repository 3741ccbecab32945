/*
 * A channel's serviceId and company, mapped under the same JSON key names.
 */
package com.telraren.eitvcloudapi.model.soldatec;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class SoldatecChannel implements Serializable{
	@SerializedName(value="serviceId")
	public String serviceId;
	@SerializedName(value="company")
	public String company;
}
