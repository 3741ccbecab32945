/*
 * Declares a Retrofit GET that lists the custom fields defined for one management collection.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.model.customfields.CustomFieldsList;

import retrofit2.Call;

public interface CustomFieldsRequest {

    /**
     * No query map is taken, so a collection x always yields management/x/custom_fields.json and
     * nothing more.
     */
    @GET("management/{collection}/custom_fields.json")
    Call<CustomFieldsList> get(
            @Path("collection") String collection);
}
