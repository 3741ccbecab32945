/*
 * Retrofit service fetching a user's subscriptions, with the options map sent as query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.Subscriptions;

import java.util.Map;

import retrofit2.Call;

public interface UserSubscriptionsRequest {
    /**
     * The leading slash makes Retrofit resolve this path from the host root, not below any path in
     * the base URL.
     */
    @GET("/management/users/{id}/subscriptions.json")
    Call<Subscriptions> get(@Path("id") String userId, @QueryMap Map<String, String> options);
}
