/*
 * Declares a Retrofit GET for the playlist list, with query parameters taken from a map.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.PlaylistInfoList;

import java.util.Map;

import retrofit2.Call;

public interface PlaylistRequest {

    /**
     * The relative path keeps the base URL's path prefix.
     */
    @GET("playlists.json")
    Call<PlaylistInfoList> get(
            @QueryMap Map<String, String> options
    );

}
