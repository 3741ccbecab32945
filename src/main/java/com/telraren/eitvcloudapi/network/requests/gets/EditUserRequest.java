/*
 * Retrofit interface that fetches a GenericUser from the management edit.json path for the given
 * id, resolved from the host root.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.model.user.GenericUser;

import retrofit2.Call;

public interface EditUserRequest {

    @GET("/management/users/{id}/edit.json")
    Call<GenericUser> get(
            @Path("id") String id
    );

}
