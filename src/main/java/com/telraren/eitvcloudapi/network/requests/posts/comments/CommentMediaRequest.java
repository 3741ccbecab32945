/*
 * Retrofit service for posting comments, either on an item in a collection or on a channel's
 * program. Each endpoint is overloaded, so the same URL accepts either a plain comment body or a
 * reply body.
 */
package com.telraren.eitvcloudapi.network.requests.posts.comments;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.network.responses.CommentMediaResponse;

import retrofit2.Call;

public interface CommentMediaRequest {

    /**
     * Both path segments come from the arguments; for example, itemType "a" and itemId "42" give
     * a/42/comments.json relative to the base URL.
     */
    @POST("{collection}/{media_id}/comments.json")
    Call<CommentMediaResponse> commentMedia(@Path("collection") String itemType, @Path("media_id") String itemId, @Body CommentData data);

    @POST("channels/{channel_id}/programs/{program_id}/comments.json")
    Call<CommentMediaResponse> commentChannel(@Path("channel_id") String channelId, @Path("program_id") String programId, @Body CommentData data);

    /**
     * The compiler chooses between the overloads by the body's static type; a CommentDataReply
     * also sends reply_id.
     */
    @POST("{collection}/{media_id}/comments.json")
    Call<CommentMediaResponse> commentMedia(@Path("collection") String itemType, @Path("media_id") String itemId, @Body CommentDataReply data);

    @POST("channels/{channel_id}/programs/{program_id}/comments.json")
    Call<CommentMediaResponse> commentChannel(@Path("channel_id") String channelId, @Path("program_id") String programId, @Body CommentDataReply data);
}
