/*
 * Redeems an access code by posting an AccessCodeData body and reading back the resulting
 * AccessCode.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import retrofit2.http.Body;
import retrofit2.http.POST;

import com.telraren.eitvcloudapi.model.AccessCode;

import retrofit2.Call;

public interface ValidateAccessCodeRequest {
    @POST("code_redeems.json")
    Call<AccessCode> validateCode(@Body AccessCodeData code);
}
