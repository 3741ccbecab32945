/*
 * Declares a Retrofit GET for the channel list, with caller-supplied query parameters taken from a
 * map.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.ChannelInfoList;

import java.util.Map;

import retrofit2.Call;

public interface ChannelListRequest {

    /**
     * The relative path keeps the base URL's path prefix.
     */
    @GET("channels.json")
    Call<ChannelInfoList> get(@QueryMap Map<String, String> options);

}
