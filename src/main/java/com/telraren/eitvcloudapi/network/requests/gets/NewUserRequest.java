/*
 * Retrofit interface that fetches a GenericUser from management/users/new.json, resolved relative
 * to the base URL.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;

import com.telraren.eitvcloudapi.model.user.GenericUser;

import retrofit2.Call;

public interface NewUserRequest {

    @GET("management/users/new.json")
    Call<GenericUser> get();

}
