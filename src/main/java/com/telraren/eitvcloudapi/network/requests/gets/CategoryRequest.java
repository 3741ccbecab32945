/*
 * Retrofit interface that fetches one Category by id. The id fills the path, and each options
 * entry is appended as a query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.Category;

import java.util.Map;

import retrofit2.Call;

public interface CategoryRequest {

    @GET("categories/{id}.json")
    Call<Category> get(@Path("id") String id, @QueryMap Map<String, String> options);

}
