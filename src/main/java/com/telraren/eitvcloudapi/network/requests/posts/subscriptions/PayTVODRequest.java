/*
 * Retrofit interface for paying for one item with subscription user data.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

import com.telraren.eitvcloudapi.network.responses.PayTVODMediaResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PayTVODRequest {

    /**
     * With no leading slash, the path resolves relative to the base URL; for example, collection
     * "videos" and id "7" give videos/7/payment.json.
     */
    @POST("{collection}/{id}/payment.json")
    public Call<PayTVODMediaResponse> payTVODMedia(
            @Path("collection") String collection,
            @Path("id") String id,
            @Body SubscriptionUserData data);

}
