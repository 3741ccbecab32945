/*
 * Declares a Retrofit GET for app members, with caller-chosen query parameters passed as a map.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.AppMembers;

import java.util.Map;

import retrofit2.Call;

public interface AppMembersRequest {

    /**
     * The leading slash makes Retrofit resolve from the host root and ignore any base URL path.
     */
    @GET("/appmembers.json")
    Call<AppMembers> get(@QueryMap Map<String, String> options);

}
