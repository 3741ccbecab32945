/*
 * Declares two Retrofit GETs that obtain a PagSeguro payment session id, one scoped to a user
 * group and one to a single media item.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.network.responses.PagSeguroSessionIdResponse;

import java.util.Map;

import retrofit2.Call;

public interface NewPagSeguroSessionId {

    /**
     * This path resolves from the host root, and the call takes no query options.
     */
    @GET("/user_groups/{user_group_id}/pagseguro_session.json")
    Call<PagSeguroSessionIdResponse> getUserGroupPagSeguroSessionid(
            @Path("user_group_id") String userGroupId
    );

    /**
     * In the per-media variant, the collection and media id build the host-root path and each
     * options entry is added as a query parameter.
     */
    @GET("/{collection}/{media_id}/payment/pagseguro_session.json")
    Call<PagSeguroSessionIdResponse> getTVODPagSeguroSessionid(
            @Path("collection") String collection,
            @Path("media_id") String mediaId,
            @QueryMap Map<String, String> options
    );
}
