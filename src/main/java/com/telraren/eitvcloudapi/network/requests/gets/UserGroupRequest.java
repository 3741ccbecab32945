/*
 * Retrofit service fetching one user group by id, with each entry of the params map appended as a
 * query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.UserGroup;

import java.util.Map;

import retrofit2.Call;

public interface UserGroupRequest {
    @GET("user_groups/{id}.json")
    Call<UserGroup> get(@Path("id") String userGroupId, @QueryMap Map<String, String> params);
}
