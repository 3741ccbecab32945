/*
 * Retrofit interface that puts a new card token onto one user's subscription.
 */
package com.telraren.eitvcloudapi.network.requests.puts;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ChangeCreditCardRequest {

    /**
     * The leading slash resolves this path from the host root, so any path segments in the base
     * URL are dropped.
     */
    @PUT("/management/users/{user_id}/subscriptions/{subscription_id}.json")
    public Call<DefaultStatusResponse> changeCreditCard(@Path("user_id") String user_id,
                                                        @Path("subscription_id") String subscription_id,
                                                        @Body ChangeCreditCardData data);

}
