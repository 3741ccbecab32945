/*
 * Gson-bound email verification reply holding a raw string status and an error string.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

public class EmailVerificationResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("error")
    public String error;
}
