package com.telraren.eitvcloudapi.model;

import tc.c_2;

public class Subscription {

    @c_2(value = "subscription")
    public SubscriptionInfo info;

}
