/*
 * Declares a Retrofit GET that fetches one media item inside a sub-channel of a channel.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.model.Media;

import retrofit2.Call;

public interface SubChannelMediaRequest {

    /**
     * The four values fill the path in channel, sub-channel, collection, media order, and no query
     * options are taken.
     */
    @GET("channels/{channel_id}/subchannels/{sub_channel_id}/{collection}/{media_id}.json")
    Call<Media> get(@Path("channel_id") String channelId,
                           @Path("sub_channel_id") String subChannelId,
                           @Path("collection") String collection,
                           @Path("media_id") String mediaId);

}
