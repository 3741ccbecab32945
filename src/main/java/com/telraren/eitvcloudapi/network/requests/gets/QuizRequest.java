/*
 * Retrofit interface that fetches one QuizMedia by id from the quizzes path, with no query
 * parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import retrofit2.http.GET;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;

import retrofit2.Call;

public interface QuizRequest {

    @GET("quizzes/{id}.json")
    Call<QuizMedia> get(@Path("id") String id);

}
