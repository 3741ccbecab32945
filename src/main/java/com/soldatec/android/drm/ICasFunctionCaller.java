/*
 * Callback for CAS calls, taking a failure, a parsed JSON answer or a timeout.
 */
package com.soldatec.android.drm;

import org.json.JSONObject;

public interface ICasFunctionCaller
{
    void onFailure(CasError casError);
    void onSuccess(JSONObject answer);
    void onTimeout();
}
