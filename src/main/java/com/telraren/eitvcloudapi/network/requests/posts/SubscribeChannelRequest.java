/*
 * Subscribes to or unsubscribes from a channel by sending an empty POST to the matching channel
 * endpoint, and reads the reply as a DefaultPostResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import retrofit2.http.POST;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;

import retrofit2.Call;

public interface SubscribeChannelRequest {
    @POST(" /channels/{channel_id}/subscribe.json ")
    Call<DefaultPostResponse> subscribe(@Path("channel_id") String ChannelId);

    @POST(" /channels/{channel_id}/unsubscribe.json ")
    Call<DefaultPostResponse> unsubscribe(@Path("channel_id") String ChannelId);
}
