/*
 * Retrofit callback that ignores both success and failure, for requests whose outcome no caller
 * needs.
 */
package com.telraren.eitvcloudapi.network.utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmptyCallback implements Callback {
    @Override
    public void onFailure(Call call, Throwable t) {

    }
    @Override
    public void onResponse(Call call, Response r) {

    }
}
