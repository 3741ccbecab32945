/*
 * Retrofit interface that fetches one Comment from collection, id and comment id path segments. It
 * sends no query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.model.Comment;

import retrofit2.Call;

public interface CommentRequest {

    @GET("{collection}/{id}/comments/{comment_id}.json")
    Call<Comment> get(@Path("collection") String collection, @Path("id") String id, @Path("comment_id") String commentId);

}
