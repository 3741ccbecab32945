/*
 * Declares a Retrofit GET for the home document, with query parameters taken from a map.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.Home;

import java.util.Map;

import retrofit2.Call;

public interface HomeRequest {

    /**
     * The relative path keeps the base URL's path prefix.
     */
    @GET("home.json")
    Call<Home> get(@QueryMap Map<String, String> options);

}
