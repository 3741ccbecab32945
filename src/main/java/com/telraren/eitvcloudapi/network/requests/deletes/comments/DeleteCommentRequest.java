/*
 * Retrofit interface for deleting a comment, either on a media item in a named collection or on a
 * channel program. Each method returns a Call that sends the DELETE request only when it is
 * executed or enqueued.
 */
package com.telraren.eitvcloudapi.network.requests.deletes.comments;

import retrofit2.http.DELETE;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.network.responses.DeleteCommentResponse;

import retrofit2.Call;

public interface DeleteCommentRequest {

    /**
     * The leading slash makes the path resolve from the host root, which drops any path segment on
     * the base URL. Path values are URL-encoded by default.
     */
    @DELETE("/{collection}/{media_id}/comments/{comment_id}.json")
    Call<DeleteCommentResponse> deleteMediaComment(
            @Path("collection") String collection,
            @Path("media_id") String media_id,
            @Path("comment_id") String comment_id
    );

    @DELETE("/channels/{channel_id}/programs/{program_id}/comments/{comment_id}.json")
    Call<DeleteCommentResponse> deleteChannelComment(    @Path("channel_id") String channelId,
                                                         @Path("program_id") String programId,
                                                         @Path("comment_id")String commentId);

}
