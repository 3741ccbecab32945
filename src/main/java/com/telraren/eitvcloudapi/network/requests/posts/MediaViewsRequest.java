/*
 * Reports views to the server, either for a media item in any collection or for a channel program.
 * The overloads differ only by body type, so the caller picks the JSON shape: a single value, or
 * separate played and time values, with playlist as a boolean or a string. Every call returns the
 * raw ResponseBody, which the caller should close.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface MediaViewsRequest {
    /**
     * For example, collection videos and id 42 give videos/42/views.json, relative to the base
     * URL.
     */
    @POST("{collection}/{media_id}/views.json")
    Call<ResponseBody> mediaViews(@Path("collection") String collection,
                                  @Path("media_id") String id,
                                  @Body MediaViewsBooleanData body);
    @POST("{collection}/{media_id}/views.json")
    Call<ResponseBody> mediaViews(@Path("collection") String collection,
                                    @Path("media_id") String id,
                                    @Body MediaViewsStringData body);
    @POST("{collection}/{media_id}/views.json")
    Call<ResponseBody> mediaViews(@Path("collection") String collection,
                                  @Path("media_id") String id,
                                  @Body NewMediaViewsBooleanData body);
    @POST("{collection}/{media_id}/views.json")
    Call<ResponseBody> mediaViews(@Path("collection") String collection,
                                  @Path("media_id") String id,
                                  @Body NewMediaViewsStringData body);

    /**
     * Channel programs take only the two boolean playlist body shapes.
     */
    @POST("channels/{channel_id}/programs/{program_id}/views.json")
    Call<ResponseBody> channelViews(@Path("channel_id") String channelId,
                                    @Path("program_id") String programId,
                                    @Body MediaViewsBooleanData body);
    @POST("channels/{channel_id}/programs/{program_id}/views.json")
    Call<ResponseBody> channelViews(@Path("channel_id") String channelId,
                                    @Path("program_id") String programId,
                                    @Body NewMediaViewsBooleanData body);
}
