/*
 * Declares a Retrofit GET for achievement leaderboards, with query parameters taken from a map.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.Leaderboards;

import java.util.Map;

import retrofit2.Call;

public interface LeaderboardsRequest {

    /**
     * The leading slash resolves from the host root, dropping any base URL path.
     */
    @GET("/achievements/leaderboards.json")
    Call<Leaderboards> get(@QueryMap Map<String, String> options);
}
