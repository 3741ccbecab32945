/*
 * Retrofit service posting LoginData; the leading slash resolves /sessions.json from the base
 * URL's host root.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import retrofit2.http.Body;
import retrofit2.http.POST;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;

public interface LoginRequest {

    @POST("/sessions.json")
    Call<DefaultStatusResponse> login(@Body LoginData loginData);
}
