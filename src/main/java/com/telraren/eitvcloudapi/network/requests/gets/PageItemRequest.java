/*
 * Retrofit interface that fetches PageMedia from carousel.json, with each options entry sent as a
 * query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.PageMedia;

import java.util.Map;

import retrofit2.Call;

public interface PageItemRequest {

    @GET("carousel.json")
    Call<PageMedia> get(@QueryMap Map<String, String> options);

}
