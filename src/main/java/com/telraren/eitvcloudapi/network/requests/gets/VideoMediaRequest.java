/*
 * Fetches one video by id into a VideoMedia, with options sent as query parameters; the id is
 * URL-encoded into its path segment.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.VideoMedia;

import java.util.Map;

import retrofit2.Call;

public interface VideoMediaRequest {
    @GET("videos/{id}.json")
    Call<VideoMedia> get(@Path("id") String mediaId, @QueryMap Map<String, String> options);
}
