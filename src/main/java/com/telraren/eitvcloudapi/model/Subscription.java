/*
 * Gson wrapper exposing the JSON "subscription" object as a SubscriptionInfo.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

public class Subscription {

    @SerializedName(value = "subscription")
    public SubscriptionInfo info;

}
