/*
 * Retrofit interface that posts Vindi token request data to the public payment profiles path and
 * returns the token response.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi;

import com.telraren.eitvcloudapi.network.responses.VindiTokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface VindiTokenRequest {

    @POST("public/payment_profiles")
    public Call<VindiTokenResponse> requestVindiToken(
            @Body VindiTokenRequestData data);

}
