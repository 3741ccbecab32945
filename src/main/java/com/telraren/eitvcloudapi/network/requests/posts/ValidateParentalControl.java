/*
 * Sends the parental control pin with POST and revokes it with DELETE on the same path, which the
 * leading slash resolves from the host root.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;

public interface ValidateParentalControl {
    @POST("/management/users/parental_control.json")
    Call<DefaultStatusResponse> sendPin(@Body ParentalControlPin parentalControlPin);

    @DELETE("/management/users/parental_control.json")
    Call<DefaultStatusResponse> revokePin();

}
