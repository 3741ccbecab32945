/*
 * Retrofit service sending the options map as query parameters to a root-relative sessions path
 * and parsing a SocialNetworkUser.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.user.SocialNetworkUser;

import java.util.Map;

import retrofit2.Call;

public interface VerifySocialUserRequest {

    @GET("/sessions/new.json")
    Call<SocialNetworkUser> get( @QueryMap Map<String, String> options);

}
