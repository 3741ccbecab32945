/*
 * Retrofit interface that fetches one Page by id. The id fills the path, and each options entry is
 * sent as a query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.pages.Page;

import java.util.Map;

import retrofit2.Call;

public interface PageRequest {

    @GET("pages/{id}.json")
    Call<Page> get(@Path("id")String id, @QueryMap Map<String, String> options);

}
