/*
 * Retrofit endpoint that removes a user: the user ID is substituted into the URL path and
 * RemoveUserData is sent as the body.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;

public interface RemoveUserRequest {

    @POST("/management/users/{id}/remove.json")
    Call<DefaultStatusResponse> removeUser(@Path("id") String userId, @Body RemoveUserData data);
}
