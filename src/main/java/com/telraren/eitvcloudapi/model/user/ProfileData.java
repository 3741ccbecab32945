/*
 * A plain pair of profile and pin strings, both set by the constructor.
 */
package com.telraren.eitvcloudapi.model.user;

public class ProfileData {
	public String profile;
	public String pin;

	public ProfileData(String profile, String pin) {
		this.profile = profile;
		this.pin = pin;
	}
}
