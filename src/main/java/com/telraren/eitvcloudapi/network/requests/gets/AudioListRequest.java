/*
 * Retrofit interface that lists audio media from audios.json, resolved relative to the base URL,
 * with each options entry sent as a query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.AudioMediaInfoList;

import java.util.Map;

import retrofit2.Call;

public interface AudioListRequest {

    @GET("audios.json")
    Call<AudioMediaInfoList> get(@QueryMap Map<String, String> options);

}
