/*
 * Retrofit endpoint that reactivates a user's subscription by POSTing to a path built from the
 * user and subscription ids. The call has no body parameter, so the two ids are its only input.
 */
package com.telraren.eitvcloudapi.network.requests.puts;

import com.telraren.eitvcloudapi.network.responses.ReactivateSubscriptionResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ReactivateSubscriptionRequest {

    @POST("/management/users/{user_id}/subscriptions/{subscription_id}/reactivate.json")
    public Call<ReactivateSubscriptionResponse> reactivateSubscription(@Path("user_id") String user_id,
                                                                       @Path("subscription_id") String subscription_id);

}
