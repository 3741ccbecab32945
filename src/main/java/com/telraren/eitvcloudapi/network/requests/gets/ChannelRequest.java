/*
 * Retrofit interface that fetches a single Channel by id. The id fills the path, and each options
 * entry is appended as a query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.Channel;

import java.util.Map;

import retrofit2.Call;

public interface ChannelRequest {

    @GET("channels/{id}.json")
    Call<Channel> get(@Path("id") String id, @QueryMap Map<String, String> options);

}
