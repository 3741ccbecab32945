/*
 * Retrofit service fetching one item's subtitle list; collection and id both fill the relative
 * path.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.model.SubtitleList;

import retrofit2.Call;

public interface SubtitlesRequest {
    @GET("{collection}/{id}/subtitles.json")
    Call<SubtitleList> get(@Path("collection") String collection, @Path("id") String id);
}
