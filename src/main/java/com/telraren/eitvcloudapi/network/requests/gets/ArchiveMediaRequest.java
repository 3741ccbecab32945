/*
 * Declares a Retrofit GET that fetches one archive by id, adding the map's entries as query
 * parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.ArchiveMedia;

import java.util.Map;

import retrofit2.Call;

public interface ArchiveMediaRequest {

    /**
     * A relative path is appended to the base URL's path, and the id is URL-encoded before
     * substitution.
     */
    @GET("archives/{id}.json")
    Call<ArchiveMedia> get(@Path("id") String id, @QueryMap Map<String, String> options);

}
