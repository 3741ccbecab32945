/*
 * Full user record as read from JSON: the UserInfo under the key user, payment data, unlocked and
 * blocked achievement lists, channel ids, and achievement rank and points. PaymentInfo and its
 * nested UserAddress are non-static inner classes, so in Java each instance belongs to an instance
 * of its enclosing class.
 */
package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.Achievement;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class User implements Serializable {
	@SerializedName(value = "user")
	public UserInfo userInfo;
	@SerializedName(value = "payment_info")
	public PaymentInfo payment_info;
	@SerializedName(value = "achievements")
	public List<Achievement> achievements;
	@SerializedName(value = "achievements_blocked")
	public List<Achievement> achievements_blocked;
	/**
	 * Channel ids come from the key channels as plain strings, not as full channel objects.
	 */
	@SerializedName(value = "channels")
	public LinkedList<String> channelsIds;
	/**
	 * Rank and points are ints, so they stay 0 when their keys are missing.
	 */
	@SerializedName(value = "achievement_rank")
	public int achievement_rank;
	@SerializedName(value = "achievement_points")
	public int achievement_points;


	public class PaymentInfo implements Serializable {
		@SerializedName(value = "name")
		public String name;
		@SerializedName(value = "cpf_cnpj")
		public String cpf_cnpj;
		@SerializedName(value = "address")
		public UserAddress address;

		/**
		 * All address fields are strings, including number and zip_code, so leading zeros and
		 * letters are kept exactly as sent.
		 */
		public class UserAddress implements Serializable {
			@SerializedName(value = "zip_code")
			public String zip_code;
			@SerializedName(value = "street")
			public String street;
			@SerializedName(value = "number")
			public String number;
			@SerializedName(value = "complement")
			public String complement;
			@SerializedName(value = "district")
			public String district;
			@SerializedName(value = "city")
			public String city;
			@SerializedName(value = "state")
			public String state;
		}
	}
}
