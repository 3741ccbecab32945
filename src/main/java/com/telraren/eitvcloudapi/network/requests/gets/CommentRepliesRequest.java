/*
 * Retrofit interface that fetches the replies to one comment. Collection, media id and comment id
 * fill the three path segments, and options entries become query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.CommentReplies;

import java.util.Map;

import retrofit2.Call;

public interface CommentRepliesRequest {

    /**
     * Uses the same path shape as CommentRequest but decodes the body as CommentReplies. Encoded
     * path values keep a slash inside an id from adding segments.
     */
    @GET("{collection}/{media_id}/comments/{comment_id}.json")
    Call<CommentReplies> get(@Path("collection") String collection,
                             @Path("media_id") String mediaId,
                             @Path("comment_id") String commentId,
                             @QueryMap Map<String, String> options);

}
