package com.telraren.eitvcloudapi.network.requests.gets;

import comments.CommentData;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** The live data of an event: its chat messages, viewers, likes and comment count */
public interface LiveDataRequest {

    @GET("/events/{event_id}/live.json")
    Call<CommentData> get(@Path("event_id") String eventId);
}
