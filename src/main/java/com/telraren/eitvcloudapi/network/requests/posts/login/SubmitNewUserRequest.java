/*
 * Retrofit endpoints that each create a user by POSTing to the same user-management path and
 * return a FormUserResponse in a Call, which sends nothing until it is executed or enqueued. One
 * method sends a FormUser as a single converted body. The other three send a multipart form with
 * bracket-style part names, extra parts from a map and an image file part. Two of them also add an
 * identifier part and a brazilian flag.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import com.telraren.eitvcloudapi.network.responses.FormUserResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public interface SubmitNewUserRequest {

    /**
     * Sends formUser as one body serialized by the configured converter, so no image can be
     * attached here; image uploads use the multipart methods.
     */
    @POST("/management/users.json")
    Call<FormUserResponse> submitNewUser(@Body FormUser formUser);

    @Multipart
    @POST("/management/users.json")
    Call<FormUserResponse> submitNewUserWithImage(@Part("user[name]") RequestBody name,
                                                  @Part("user[email]") RequestBody email,
                                                  @Part("user[email_confirmation]") RequestBody email_confirmation,
                                                  @Part("user[password]") RequestBody password,
                                                  @Part("user[password_confirmation]") RequestBody password_confirmation,
                                                  @Part("user[language]") RequestBody language,
                                                  @PartMap Map<String, RequestBody> properties_attributes,
                                                  @Part MultipartBody.Part file);

    /**
     * Takes the same parts as submitNewUserWithImage plus user[cpf] and user[brazilian]; the flag
     * is a RequestBody, so callers encode its text themselves.
     */
    @Multipart
    @POST("/management/users.json")
    Call<FormUserResponse> submitNewUserWithImageAndCPF(@Part("user[name]") RequestBody name,
                                                        @Part("user[email]") RequestBody email,
                                                        @Part("user[email_confirmation]") RequestBody email_confirmation,
                                                        @Part("user[password]") RequestBody password,
                                                        @Part("user[password_confirmation]") RequestBody password_confirmation,
                                                        @Part("user[language]") RequestBody language,
                                                        @Part("user[cpf]") RequestBody cpf,
                                                        @Part("user[brazilian]") RequestBody brazilian,
                                                        @PartMap Map<String, RequestBody> properties_attributes,
                                                        @Part MultipartBody.Part file);

    /**
     * Matches the CPF variant except that the identifier goes in user[international_id]; both
     * variants send the same user[brazilian] field.
     */
    @Multipart
    @POST("/management/users.json")
    Call<FormUserResponse> submitNewUserWithImageAndTaxID(@Part("user[name]") RequestBody name,
                                                          @Part("user[email]") RequestBody email,
                                                          @Part("user[email_confirmation]") RequestBody email_confirmation,
                                                          @Part("user[password]") RequestBody password,
                                                          @Part("user[password_confirmation]") RequestBody password_confirmation,
                                                          @Part("user[language]") RequestBody language,
                                                          @Part("user[international_id]") RequestBody taxId,
                                                          @Part("user[brazilian]") RequestBody brazilian,
                                                          @PartMap Map<String, RequestBody> properties_attributes,
                                                          @Part MultipartBody.Part file);
}
