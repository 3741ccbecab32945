/*
 * Retrofit endpoint that posts a chat message to an event, with the event ID placed in the URL
 * path and chatData sent as the body.
 */
package com.telraren.eitvcloudapi.network.requests.posts.chat;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;

import retrofit2.Call;

public interface PostChatData {

    @POST("/events/{event_id}/chats")
    Call<DefaultPostResponse> postChatMessage(@Path("event_id") String eventId, @Body ChatData chatData);
}
