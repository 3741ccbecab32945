package com.telraren.eitvcloudapi.network.responses;

import tc.SerializedName;

public class SubscribeUserCouponResponse {
    @SerializedName("status")
    public boolean status;

    @SerializedName("errors")
    public ErrorsSubscribe errors;

    @SerializedName("user_group_id")
    public String user_group_id;
}
