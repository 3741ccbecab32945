/*
 * Turns byte-array results into ICasFunctionCaller calls. The bytes become a String in the
 * platform default charset, then a CasError for failures or a JSONObject for successes. With no
 * callback set, each method does nothing.
 */
package com.soldatec.android.drm;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CasFunctionCallbackBridge
{
    private ICasFunctionCaller callback;


    public CasFunctionCallbackBridge(ICasFunctionCaller callback)
    {
        this.callback = callback;
    }

    public void onFailure(byte[] jsonData)
    {
        if (callback == null)
        {
            return;
        }
        if (jsonData == null || jsonData.length == 0)
        {
            // Empty input still goes through fromString, so the callback gets a local "unknown"
            // error.
            callback.onFailure(CasError.fromString(""));
            return;
        }

        String json = new String(jsonData);
        callback.onFailure(CasError.fromString(json));
    }


    /**
     * Empty, non-object or unparsable text is still reported as success, with an empty JSONObject.
     */
    public void onSuccess(byte[] jsonData)
    {
        if (callback == null)
        {
            return;
        }
        if (jsonData.length == 0)
        {
            callback.onSuccess(new JSONObject());
            return;
        }

        String json = new String(jsonData);
        JSONTokener tokener = new JSONTokener(json);
        try
        {
            Object value = tokener.nextValue();
            if (!(value instanceof JSONObject))
            {
                callback.onSuccess(new JSONObject());
                return;
            }

            callback.onSuccess((JSONObject) value);
            return;
        }
        catch (JSONException ex)
        {
            // Execution falls through to the empty-object success below.
            ex.printStackTrace();
        }

        callback.onSuccess(new JSONObject());
    }


    public void onTimeout()
    {
        if (callback == null)
        {
            return;
        }

        callback.onTimeout();
    }
}
