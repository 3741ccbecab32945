/*
 * Retrofit endpoint that confirms an email verification: the verification id fills the path and
 * EmailVerificationData carries the password, with the leading slash resolving against the host
 * root.
 */
package com.telraren.eitvcloudapi.network.requests.puts;

import com.telraren.eitvcloudapi.network.responses.EmailVerificationResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface EmailVerificationRequest {

    @PUT("/email_verifies/{id}.json")
    public Call<EmailVerificationResponse> emailVerification(@Path("id") String id,
                                                             @Body EmailVerificationData data);

}
