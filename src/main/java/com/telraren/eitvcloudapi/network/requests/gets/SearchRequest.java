/*
 * Declares Retrofit searches: a general one, a channel one, a category one, and one against a
 * caller-supplied URL.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import com.telraren.eitvcloudapi.model.Search;

import java.util.Map;

import retrofit2.Call;

public interface SearchRequest {

    @GET("search.json")
    Call<Search> search(@QueryMap Map<String, String> options);

    @GET
    Call<Search> searchExternal(@Url String host);

    /**
     * This goes to a channel document but is parsed into the Search model, with options as query
     * parameters.
     */
    @GET("channels/{channelId}.json")
    Call<Search> searchChannel(@Path("channelId") String id, @QueryMap Map<String, String> options);

    /**
     * The path and signature match search, so any difference lies only in the options map passed.
     */
    @GET("search.json")
    Call<Search> searchCategories(@QueryMap Map<String, String> options);

}
