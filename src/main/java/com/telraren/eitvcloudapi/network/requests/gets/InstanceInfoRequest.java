/*
 * Retrofit interface that fetches the Instance description from info.json, relative to the base
 * URL.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;

import com.telraren.eitvcloudapi.model.instance.Instance;

import retrofit2.Call;

public interface InstanceInfoRequest {

    @GET("info.json")
    Call<Instance> get();

}
