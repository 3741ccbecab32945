/*
 * Declares a Retrofit GET that fetches a playlist in the context of one media item.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.model.Playlist;

import retrofit2.Call;

public interface PlaylistMediaRequest {

    /**
     * The three ids fill the path in playlist, collection, media order, and no query options are
     * accepted.
     */
    @GET("playlists/{playlistId}/{collection}/{mediaId}.json")
    Call<Playlist> get(

            @Path("playlistId") String playlistId,
            @Path("collection") String collection,
            @Path("mediaId") String mediaId

    );

}
