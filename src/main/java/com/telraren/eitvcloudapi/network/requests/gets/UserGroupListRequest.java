/*
 * Retrofit service listing user groups; every entry of the params map is sent as a query
 * parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.UserGroupInfoList;

import java.util.Map;

import retrofit2.Call;

public interface UserGroupListRequest {
    @GET("user_groups.json")
    Call<UserGroupInfoList> get(@QueryMap Map<String, String> params);
}
