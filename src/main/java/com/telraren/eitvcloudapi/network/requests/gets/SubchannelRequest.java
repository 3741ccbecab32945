/*
 * Retrofit interface that fetches one SubChannel. The channel and subchannel ids fill the two path
 * segments, and each options entry becomes a query parameter on the request.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.SubChannel;

import java.util.Map;

import retrofit2.Call;

public interface SubchannelRequest {

    @GET("channels/{channel_id}/subchannels/{subchannel_id}.json")
    Call<SubChannel> get(@Path("channel_id") String channelId,
                         @Path("subchannel_id") String subchannelId,
                         @QueryMap Map<String, String> options);

}
