/*
 * Retrofit endpoints for rating a whole content item, addressed either as a channel program or as
 * a media item inside a collection. Both take RatingData and yield RatingContentResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts.ratings;

import com.telraren.eitvcloudapi.network.responses.RatingContentResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RatingContentRequest {

    /**
     * The leading slash makes Retrofit resolve this path against the host root of the base URL.
     */
    @POST("/channels/{channel_id}/programs/{program_id}/ratings.json")
    public Call<RatingContentResponse> ratingContentChannels(@Path("channel_id") String channel_id,
                                                   @Path("program_id") String program_id,
                                                   @Body RatingData data);

    @POST("/{collection}/{media_id}/ratings.json")
    public Call<RatingContentResponse> ratingContentMedia(@Path("collection") String collection,
                                                 @Path("media_id") String media_id,
                                                 @Body RatingData data);

}
