/*
 * Retrofit service for one user's devices: registering POSTs the device as the body, and
 * unregistering DELETEs it by id. Both paths are root-relative and return a DefaultStatusResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.model.user.UserDevice;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;

public interface UserDeviceRequest {
    @POST("/management/users/{user_id}/devices")
    Call<DefaultStatusResponse> registerUserDevice(@Path("user_id") String userId, @Body UserDevice userDevice);

    @DELETE("/management/users/{user_id}/devices/{device_id}")
    Call<DefaultStatusResponse> unregisterUserDevice(@Path("user_id") String userId, @Path("device_id") String deviceId);
}
