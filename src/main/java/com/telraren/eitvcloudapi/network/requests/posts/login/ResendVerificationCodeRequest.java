/*
 * Retrofit service posting ResendVerificationCodeData to /email_verifies.json, resolved from the
 * host root because of the leading slash.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import retrofit2.http.Body;
import retrofit2.http.POST;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;

public interface ResendVerificationCodeRequest {

    @POST("/email_verifies.json")
    Call<DefaultStatusResponse> resend(@Body ResendVerificationCodeData data);
}
