/*
 * Retrofit interface that lists embed media from embeds.json, with each options entry sent as a
 * query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.EmbedMediaList;

import java.util.Map;

import retrofit2.Call;

public interface EmbedListRequest {

    @GET("embeds.json")
    Call<EmbedMediaList> get(@QueryMap Map<String, String> options);

}
