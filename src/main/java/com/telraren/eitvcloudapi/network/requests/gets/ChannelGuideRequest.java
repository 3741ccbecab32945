/*
 * Retrofit interface that fetches a channel's guide from guide.json. The channel id fills the path
 * segment, and each options entry becomes a query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.ChannelGuide;

import java.util.Map;

import retrofit2.Call;

public interface ChannelGuideRequest {

    @GET("channels/{channel_id}/guide.json")
    Call<ChannelGuide> get(@Path("channel_id") String id,@QueryMap Map<String, String> options);

}
