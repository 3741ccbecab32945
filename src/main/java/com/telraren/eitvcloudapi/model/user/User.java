package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.Achievement;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import tc.c_2;

public class User implements Serializable {
	@c_2(value = "user")
	public UserInfo userInfo;
	@c_2(value = "payment_info")
	public PaymentInfo payment_info;
	@c_2(value = "achievements")
	public List<Achievement> achievements;
	@c_2(value = "achievements_blocked")
	public List<Achievement> achievements_blocked;
	@c_2(value = "channels")
	public LinkedList<String> channelsIds;
	@c_2(value = "achievement_rank")
	public int achievement_rank;
	@c_2(value = "achievement_points")
	public int achievement_points;


	public class PaymentInfo implements Serializable {
		@c_2(value = "name")
		public String name;
		@c_2(value = "cpf_cnpj")
		public String cpf_cnpj;
		@c_2(value = "address")
		public UserAddress address;

		public class UserAddress implements Serializable {
			@c_2(value = "zip_code")
			public String zip_code;
			@c_2(value = "street")
			public String street;
			@c_2(value = "number")
			public String number;
			@c_2(value = "complement")
			public String complement;
			@c_2(value = "district")
			public String district;
			@c_2(value = "city")
			public String city;
			@c_2(value = "state")
			public String state;
		}
	}
}
