/*
 * Declares Retrofit GETs for the guide, either plain or with query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.Guide;

import java.util.Map;

import retrofit2.Call;

public interface GuideRequest {

    /**
     * This overload sends no query parameters at all.
     */
    @GET("guide.json")
    Call<Guide> get();

    /**
     * Same path as above, with each map entry added as a query parameter.
     */
    @GET("guide.json")
    Call<Guide> get(@QueryMap Map<String, String> options);

}
