/*
 * Retrofit interface for the cached guide. The get method queries cached_guide.json with options,
 * while getFromInfo fetches the same type from a URL the caller supplies.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import com.telraren.eitvcloudapi.model.GuideCached;

import java.util.Map;

import retrofit2.Call;

public interface GuideCachedRequest {

    @GET("cached_guide.json")
    Call<GuideCached> get(@QueryMap Map<String, String> options);

    @GET
    Call<GuideCached> getFromInfo(@Url String url);

}
