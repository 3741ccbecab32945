/*
 * Retrofit service reading one TVOD record for one user; both ids fill the path, and the reply
 * parses as TvOdInfoId.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.model.TvOdInfoId;

import retrofit2.Call;

public interface TvOdUserRequest {
    @GET("management/users/{user_id}/tvods/{tvod_id}.json")
    Call<TvOdInfoId> get(@Path("user_id") String userId, @Path("tvod_id") String tvodId);
}
