package com.telraren.eitvcloudapi.network.responses;

import tc.SerializedName;

public class EmailVerificationResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("error")
    public String error;
}
