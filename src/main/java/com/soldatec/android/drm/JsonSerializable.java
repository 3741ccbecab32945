package com.soldatec.android.drm;

import org.json.JSONObject;

/**
 * JsonSerializable to serialize to JSON
 */
public abstract class JsonSerializable {

	
	/**
	 * Returns a JSON object representation
	 * @return JSON object representation
	 */
	public abstract JSONObject toJson();

	
	/**
	 * Returns a JSON string presentation
	 * @return JSON string presentation
	 */
	@Override
	public String toString() {
		return toJson().toString();
	}
	
}
