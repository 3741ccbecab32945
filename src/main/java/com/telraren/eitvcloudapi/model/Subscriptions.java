/*
 * Gson model for a page of subscriptions together with its pagination. Its canSubscribe method
 * decides from the statuses in that list whether a new subscription is allowed.
 */
package com.telraren.eitvcloudapi.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Subscriptions {

    @SerializedName(value = "subscriptions")
    public List<SubscriptionInfo> subscriptions;

    @SerializedName(value = "pagination")
    public Pagination pagination;

    /**
     * Returns true at once when isAcquireTrue is set or the list is null or empty. Otherwise it
     * returns false on the first entry not marked "expired". For example, statuses [expired,
     * active] give false, while [expired, expired] give true.
     */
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
