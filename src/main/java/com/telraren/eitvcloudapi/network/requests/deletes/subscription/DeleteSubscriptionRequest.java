/*
 * Declares the Retrofit call that deletes one subscription of one user, with both ids in the URL
 * path and extra data sent in the request body.
 */
package com.telraren.eitvcloudapi.network.requests.deletes.subscription;

import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.network.requests.deletes.DeleteSubscriptionData;
import com.telraren.eitvcloudapi.network.responses.DeleteSusbscriptionResponse;

import retrofit2.Call;

public interface DeleteSubscriptionRequest {

    @HTTP(method = "DELETE", path = "/management/users/{user_id}/subscriptions/{subscription_id}.json", hasBody = true)
    Call<DeleteSusbscriptionResponse> deleteSubscription(
            @Path("user_id") String user_id,
            @Path("subscription_id") String sub_id,
            @Body DeleteSubscriptionData data
    );
}
