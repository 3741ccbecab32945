/*
 * Retrofit interface that lists communities from communities.json, with each options map entry
 * sent as a query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.CommunityInfoList;

import java.util.Map;

import retrofit2.Call;

public interface CommunityListRequest {

    @GET("communities.json")
    Call<CommunityInfoList> get(@QueryMap Map<String, String> options);

}
