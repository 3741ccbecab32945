/*
 * Turns an error reply into an immutable value: fromString parses text with JSONTokener and passes
 * any JSON object to fromJson, which reads the keyed fields with defaults. Neither factory throws.
 * Each input or parse problem gives an error coded "unknown" with localError set, an empty details
 * object and the cause as its message.
 */
package com.soldatec.android.drm;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class CasError
{
    public final String code;
    public final String actor;
    public final JSONObject details;
    public final String message;
    public final String tag;
    public final boolean showMessage;
    public final boolean showTag;
    public final boolean localError;

    public CasError(String code, String actor, JSONObject details, String message, String tag, boolean showMessage, boolean showTag, boolean localError)
    {
        this.code = code;
        this.actor = actor;
        this.details = details;
        this.message = message;
        this.tag = tag;
        this.showMessage = showMessage;
        this.showTag = showTag;
        this.localError = localError;
    }

    public static CasError fromJson(JSONObject errorJson)
    {
        if (errorJson == null)
        {
            return new CasError("unknown", "", new JSONObject(), "null error", "", false, false, true);
        }

        try
        {
            // errorCode is the only required key; getString throws when it is absent, which lands
            // in the catch below.
            String code = errorJson.getString("errorCode");
            String actor = errorJson.optString("errorActor", "");
            // Unlike the fallback paths, details is null here when errorDetails is missing or is
            // not an object.
            JSONObject details = errorJson.optJSONObject("errorDetails");
            String message = errorJson.optString("errorMessage", "");
            String tag = errorJson.optString("errorTag", "");
            boolean showMessage = errorJson.optBoolean("showErrorMessage", false);
            boolean showTag = errorJson.optBoolean("showErrorTag", false);
            boolean localError = errorJson.optBoolean("isLocalError", false);

            return new CasError(code, actor, details, message, tag, showMessage, showTag, localError);
        }
        catch (JSONException ex)
        {
            return new CasError("unknown", "", new JSONObject(), ex.getMessage(), "", false, false, true);
        }
    }

    /**
     * Only the first JSON value in the text is read, and a top-level array or number is rejected;
     * empty or malformed text makes nextValue throw, giving a local error with the exception's
     * message.
     */
    public static CasError fromString(String errorString)
    {
        if (errorString == null)
        {
            return new CasError("unknown", "", new JSONObject(), "null error string", "", false, false, true);
        }

        JSONTokener tokener = new JSONTokener(errorString);
        try
        {
            Object value = tokener.nextValue();
            if (!(value instanceof JSONObject))
            {
                return new CasError("unknown", "", new JSONObject(), "not a json error string", "", false, false, true);
            }

            return fromJson((JSONObject) value);
        }
        catch (JSONException ex)
        {
            return new CasError("unknown", "", new JSONObject(), ex.getMessage(), "", false, false, true);
        }

    }
}
