/*
 * Keeps one shared, mutable integer of flags and writes it to JSON under the "answer" key.
 */
package com.soldatec.android.drm;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBehaviorFlags extends JsonSerializable {

	private static AppBehaviorFlags instance = new AppBehaviorFlags();
	
	public final static AppBehaviorFlags getInstance() {
		return instance;
	}


	public int flags = 0;


	
	@Override
	public JSONObject toJson() {
		
		JSONObject ret = new JSONObject();
		
		// A failed put is ignored, so an empty object is returned.
		try {
			ret.put("answer", flags);
		} catch (JSONException e) {}
		
		return ret;
	}

}
