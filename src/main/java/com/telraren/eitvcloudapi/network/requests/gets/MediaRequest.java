/*
 * Declares a generic Retrofit GET that fetches one media item from any named collection by id.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.Media;

import java.util.Map;

import retrofit2.Call;

public interface MediaRequest {

    /**
     * The collection selects the path segment, so this one call covers different collections, and
     * options become query parameters.
     */
    @GET("{collection}/{id}.json")
    Call<Media> get(@Path("collection") String collection,
                           @Path("id") String id,
                           @QueryMap Map<String, String> options);

}
