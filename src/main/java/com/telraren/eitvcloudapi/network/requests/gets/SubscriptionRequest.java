/*
 * Fetches a single subscription of a user into a Subscription.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.model.Subscription;

import retrofit2.Call;

public interface SubscriptionRequest {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, not from the base URL
     * path.
     */
    @GET("/management/users/{user_id}/subscriptions/{subscription_id}/edit.json")
    Call<Subscription> get(@Path("user_id") String userId, @Path("subscription_id") String subscriptionId);
}
