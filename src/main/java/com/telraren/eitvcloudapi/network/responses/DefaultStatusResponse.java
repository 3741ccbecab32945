/*
 * Shape of a generic status reply: a message, a textual status and a verified flag, with a helper
 * that reads the status as success or failure.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

public class DefaultStatusResponse {

    /**
     * Filled from the "message" key or, if that is absent, from "error".
     */
    @SerializedName(value = "message", alternate = "error")
    public String message;

    @SerializedName("status")
    public String status;

    @SerializedName("verified")
    public boolean verified = true;

    /**
     * Succeeds only when status is exactly the string "true", so null, "True" or "1" all count as
     * failure.
     */
    public boolean isSuccessful() {
        return "true".equals(status);
    }

}
