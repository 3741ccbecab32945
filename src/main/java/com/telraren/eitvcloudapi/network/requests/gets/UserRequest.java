/*
 * Fetches user info into a User; getPaymentInfo calls the same endpoint with the query
 * payment=true fixed in its template.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;

import com.telraren.eitvcloudapi.model.user.User;

import retrofit2.Call;

public interface UserRequest {
    @GET("management/users/info.json")
    Call<User> get();

    @GET("management/users/info.json?payment=true")
    Call<User> getPaymentInfo();

}
