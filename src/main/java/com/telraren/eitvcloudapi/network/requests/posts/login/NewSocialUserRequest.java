/*
 * Retrofit endpoint that posts a FormSocialUser, meaning device fields plus nested user data, to
 * the user-management path.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import retrofit2.http.Body;
import retrofit2.http.POST;

import com.telraren.eitvcloudapi.network.responses.FormUserResponse;

import retrofit2.Call;

public interface NewSocialUserRequest {

    @POST("/management/users.json")
    Call<FormUserResponse> submitFormFbUser(@Body FormSocialUser formSocialUser);
}
