/*
 * Declares a Retrofit GET that asks for a signed link to one item of a collection.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.model.SignedLink;

import retrofit2.Call;

public interface SignedLinkRequest {

    /**
     * The fixed query format=auto&sign=true is always sent, and the path starts at the host root.
     */
    @GET("/{collection}/{id}/retrieve?format=auto&sign=true")
    Call<SignedLink> get(
            @Path("collection") String collection,
            @Path("id") String id);

}
