/*
 * Retrofit endpoints that update a user's profile through one PUT path, either as a converted
 * FormUser body or as a multipart form. Each multipart variant sends every profile field as a part
 * named in user[...] bracket form, plus extra parts from a map and one file part. The variants
 * differ only in whether they add a cpf or an international_id part, each paired with a brazilian
 * flag.
 */
package com.telraren.eitvcloudapi.network.requests.puts;

import com.telraren.eitvcloudapi.network.requests.posts.login.FormUser;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

public interface SubmitFormEditUserRequest {
    /**
     * Plain body variant: FormUser goes through the configured converter, so no image can be
     * attached here.
     */
    @PUT("/management/users/{user_id}.json")
    public Call<DefaultStatusResponse> submitEditUser(@Path("user_id") String user_id,
                                                      @Body FormUser user);

    @Multipart
    @PUT("/management/users/{user_id}.json")
    Call<DefaultStatusResponse> submitEditUserWithImage(
            @Path("user_id") String user_id,
            @Part("user[name]") RequestBody name,
            @Part("user[email]") RequestBody email,
            @Part("user[email_confirmation]") RequestBody email_confirmation,
            @Part("user[password]") RequestBody password,
            @Part("user[password_confirmation]") RequestBody password_confirmation,
            @Part("user[language]") RequestBody language,
            @PartMap Map<String, RequestBody> options,
            @Part MultipartBody.Part file
    );

    /**
     * Adds user[cpf] and user[brazilian] parts to the image form and is otherwise the same as the
     * previous method.
     */
    @Multipart
    @PUT("/management/users/{user_id}.json")
    Call<DefaultStatusResponse> submitEditUserWithImageAndCPF(
            @Path("user_id") String user_id,
            @Part("user[name]") RequestBody name,
            @Part("user[email]") RequestBody email,
            @Part("user[email_confirmation]") RequestBody email_confirmation,
            @Part("user[password]") RequestBody password,
            @Part("user[password_confirmation]") RequestBody password_confirmation,
            @Part("user[language]") RequestBody language,
            @Part("user[cpf]") RequestBody cpf,
            @Part("user[brazilian]") RequestBody brazilian,
            @PartMap Map<String, RequestBody> options,
            @Part MultipartBody.Part file
    );

    /**
     * Like the CPF variant, but the tax_id argument is sent under the user[international_id] part
     * name.
     */
    @Multipart
    @PUT("/management/users/{user_id}.json")
    Call<DefaultStatusResponse> submitEditUserWithImageAndTaxID(
            @Path("user_id") String user_id,
            @Part("user[name]") RequestBody name,
            @Part("user[email]") RequestBody email,
            @Part("user[email_confirmation]") RequestBody email_confirmation,
            @Part("user[password]") RequestBody password,
            @Part("user[password_confirmation]") RequestBody password_confirmation,
            @Part("user[language]") RequestBody language,
            @Part("user[international_id]") RequestBody tax_id,
            @Part("user[brazilian]") RequestBody brazilian,
            @PartMap Map<String, RequestBody> options,
            @Part MultipartBody.Part file
    );

}
