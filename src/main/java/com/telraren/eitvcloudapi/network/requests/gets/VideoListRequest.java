/*
 * Lists videos into a VideoMediaInfoList, and each options entry is sent as one query parameter on
 * videos.json.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.VideoMediaInfoList;

import java.util.Map;

import retrofit2.Call;

public interface VideoListRequest {
    @GET("videos.json")
    Call<VideoMediaInfoList> get(@QueryMap Map<String, String> options);
}
