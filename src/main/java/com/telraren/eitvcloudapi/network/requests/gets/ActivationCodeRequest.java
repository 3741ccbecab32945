/*
 * Retrofit interface that fetches an ActivationCode from activate_generate.json, resolved from the
 * host root because of the leading slash.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;

import com.telraren.eitvcloudapi.model.ActivationCode;

import retrofit2.Call;

public interface ActivationCodeRequest {

    @GET("/activate_generate.json")
    Call<ActivationCode> get();

}
