package com.telraren.eitvcloudapi.model;

import java.util.List;

import tc.c_2;

public class Subscriptions {

    @c_2(value = "subscriptions")
    public List<SubscriptionInfo> subscriptions;

    @c_2(value = "pagination")
    public Pagination pagination;

    public boolean canSubscribe(boolean isAcquireTrue) {
        if (subscriptions != null && subscriptions.size() > 0 && !isAcquireTrue) {
            // any subscription that has not expired prevents a new one
            for (SubscriptionInfo s : subscriptions) {
                if (!s.status.equals("expired")) {
                    return false;
                }
            }
        }
        return true;
    }
}
