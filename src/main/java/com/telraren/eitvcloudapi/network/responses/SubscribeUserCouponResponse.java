/*
 * Gson-bound reply to a coupon subscription: a boolean status, coupon errors through
 * ErrorsSubscribe, and a user group id.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

public class SubscribeUserCouponResponse {
    @SerializedName("status")
    public boolean status;

    @SerializedName("errors")
    public ErrorsSubscribe errors;

    @SerializedName("user_group_id")
    public String user_group_id;
}
