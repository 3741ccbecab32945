/*
 * Retrofit interface that fetches a user's donations list. The id fills the path, options become
 * query parameters, and the leading slash resolves the path from the host root.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.DonationsList;

import java.util.Map;

import retrofit2.Call;

public interface DonationsListRequest {

    @GET("/management/users/{id}/donations.json")
    Call<DonationsList> get(
            @Path("id") String id,
            @QueryMap Map<String, String> options
    );

}
