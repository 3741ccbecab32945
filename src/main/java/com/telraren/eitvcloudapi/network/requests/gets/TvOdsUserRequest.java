/*
 * Lists a user's tvods into a TvOdInfoList, with caller-supplied query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.TvOdInfoList;

import java.util.Map;

import retrofit2.Call;

public interface TvOdsUserRequest {
    /**
     * This path is relative, so it resolves under the base URL, and each map entry becomes one
     * query parameter.
     */
    @GET("management/users/{id}/tvods.json")
    Call<TvOdInfoList> get(@Path("id") String userId, @QueryMap Map<String, String> parms);
}
