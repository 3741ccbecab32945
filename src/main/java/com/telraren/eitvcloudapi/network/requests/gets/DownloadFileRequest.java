/*
 * Retrofit interface that downloads from a URL given on each call and returns the unparsed
 * ResponseBody.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface DownloadFileRequest {
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
