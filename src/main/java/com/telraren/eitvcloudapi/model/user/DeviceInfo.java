/*
 * Describes the running Android device for the server. setDeviceInfo fills every field from the
 * given hardware id, the Build constants and HttpRequester.APP_VERSION, and
 * getOperationalSystemVersion turns the SDK level into a readable label. The class is abstract but
 * declares no abstract methods, so it is used through subclasses. Its fields are package-private,
 * so outside the package only setDeviceInfo or Gson sets them.
 */
package com.telraren.eitvcloudapi.model.user;

import android.os.Build;

import com.telraren.eitvcloudapi.network.HttpRequester;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public abstract class DeviceInfo implements Serializable {
	@SerializedName(value = "device_type")
	String device_type;
	@SerializedName(value = "hardware_id")
	String hardware_id;
	@SerializedName(value = "operational_system")
	String operational_system;
	@SerializedName(value = "app_version")
	String app_version;
	@SerializedName(value = "device_model")
	String device_model;
	@SerializedName(value = "serial_number")
	String serial_number;
	@SerializedName(value = "operational_system_version")
	String operational_system_version;

	/**
	 * Until this runs, every field stays null in the serialized output. hardwareId is stored
	 * twice, as hardware_id and as serial_number. For example, a brand "Brand" and a model "X1"
	 * give device_model "Brand X1".
	 */
	public void setDeviceInfo(String hardwareId) {
		this.hardware_id = hardwareId;
		this.operational_system = "android";
		this.operational_system_version = getOperationalSystemVersion(Build.VERSION.SDK_INT);
		this.device_model = Build.BRAND + " " + Build.MODEL;
		this.app_version = HttpRequester.APP_VERSION;
		this.device_type = "android";
		this.serial_number = hardwareId;
	}

	/**
	 * Returns Android version as "Android 5 (SDK 21)"
	 *
	 * @return Android version string
	 */
	private String getOperationalSystemVersion(int sdkVersion) {
		// Paired cases fall through to share one label, so 22 gives "Android 5 (SDK 22)". Any
		// level outside 19 to 33, such as 18 or 34, gets the bare form, e.g. "SDK 34".
		switch (sdkVersion) {
			case 19:
			case 20:
				return "Android 4 (SDK " + sdkVersion + ")";
			case 21:
			case 22:
				return "Android 5 (SDK " + sdkVersion + ")";
			case 23:
				return "Android 6 (SDK " + sdkVersion + ")";
			case 24:
			case 25:
				return "Android 7 (SDK " + sdkVersion + ")";
			case 26:
			case 27:
				return "Android 8 (SDK " + sdkVersion + ")";
			case 28:
				return "Android 9 (SDK " + sdkVersion + ")";
			case 29:
				return "Android 10 (SDK " + sdkVersion + ")";
			case 30:
				return "Android 11 (SDK " + sdkVersion + ")";
			case 31:
			case 32:
				return "Android 12 (SDK " + sdkVersion + ")";
			case 33:
				return "Android 13 (SDK " + sdkVersion + ")";
			default:
				return "SDK " + sdkVersion;
		}
	}
}
