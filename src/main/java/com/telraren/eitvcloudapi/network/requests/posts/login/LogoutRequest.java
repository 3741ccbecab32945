/*
 * Retrofit service that signs a device out with DELETE, sending the device details as query
 * parameters instead of a body.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import retrofit2.http.DELETE;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;

import java.util.Map;

import retrofit2.Call;

public interface LogoutRequest {

    @DELETE("/device_signout")
    Call<DefaultPostResponse> logout(@QueryMap Map<String, String> deviceInfo);

    /**
     * Uses the same endpoint and parameter shape as logout, so any difference lies only in the map
     * the caller passes.
     */
    @DELETE("/device_signout")
    Call<DefaultPostResponse> logoutRevokeToken(@QueryMap Map<String, String> deviceInfo);
}
