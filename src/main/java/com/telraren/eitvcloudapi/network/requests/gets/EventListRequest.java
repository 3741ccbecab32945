/*
 * Retrofit interface that lists events from events.json, with each options entry sent as a query
 * parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.EventMediaInfoList;

import java.util.Map;

import retrofit2.Call;

public interface EventListRequest {

    @GET("events.json")
    Call<EventMediaInfoList> get(@QueryMap Map<String, String> options);

}
