/*
 * Retrofit service posting ResetPasswordData to /password_resets.json; the returned Call does
 * nothing until the caller executes or enqueues it.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import retrofit2.http.Body;
import retrofit2.http.POST;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;

public interface ResetPasswordRequest {

    @POST("/password_resets.json")
    Call<DefaultStatusResponse> resetPassword(@Body ResetPasswordData data);
}
