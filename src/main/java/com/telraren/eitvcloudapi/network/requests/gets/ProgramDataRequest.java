/*
 * Retrofit interface that fetches the Program for a channel. The channel id fills the path, and
 * options entries become query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.telraren.eitvcloudapi.model.Program;

import java.util.Map;

import retrofit2.Call;

public interface ProgramDataRequest {

    @GET("channels/{channel_id}/program.json")
    Call<Program> get(@Path("channel_id") String channelId, @QueryMap Map<String, String> options);

}
