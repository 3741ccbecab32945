/*
 * Confirms a notification by posting to its receipts endpoint with no body; all data goes into the
 * query string from params, and the reply is read as a DefaultPostResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;

import java.util.Map;

import retrofit2.Call;

public interface NotificationConfirmation {
    @POST("notifications/{notfication_id}/receipts")
    Call<DefaultPostResponse> confirm(@Path("notfication_id") String notfication_id, @QueryMap Map<String, String> params);
}
