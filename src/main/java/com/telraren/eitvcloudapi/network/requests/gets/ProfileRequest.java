/*
 * Declares Retrofit calls to list profiles and to switch profile, and although it sits in the gets
 * package the second is a POST.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import com.telraren.eitvcloudapi.model.ProfileList;
import com.telraren.eitvcloudapi.model.user.ProfileData;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;

public interface ProfileRequest {

    @GET("profiles.json")
    Call<ProfileList> get();

    /**
     * The path resolves from the host root, ProfileData is serialized as the body, and the
     * response only reports status.
     */
    @POST("/profiles/switch.json")
    Call<DefaultStatusResponse> switchProfile(@Body ProfileData data);

}
