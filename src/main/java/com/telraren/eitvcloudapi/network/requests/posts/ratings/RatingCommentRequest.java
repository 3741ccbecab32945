/*
 * Retrofit endpoints for posting a rating on a comment, either on a channel's program or on a
 * media item in a named collection. Both send a RatingData body and return a Call typed to
 * RatingCommentResponse, which the caller must execute or enqueue.
 */
package com.telraren.eitvcloudapi.network.requests.posts.ratings;

import com.telraren.eitvcloudapi.network.responses.RatingCommentResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RatingCommentRequest {

    /**
     * With no leading slash, Retrofit resolves this path relative to the base URL and keeps any
     * path prefix it carries.
     */
    @POST("channels/{channel_id}/programs/{program_id}/comments/{comment_id}/ratings.json")
    public Call<RatingCommentResponse> ratingCommentChannels(@Path("channel_id") String channel_id,
                                                             @Path("program_id") String program_id,
                                                             @Path("comment_id") String comment_id,
                                                     @Body RatingData data);

    @POST("{collection}/{media_id}/comments/{comment_id}/ratings.json")
    public Call<RatingCommentResponse> ratingCommentMedia(@Path("collection") String collection,
                                                          @Path("media_id") String media_id,
                                                          @Path("comment_id") String comment_id,
                                                         @Body RatingData data);

}
