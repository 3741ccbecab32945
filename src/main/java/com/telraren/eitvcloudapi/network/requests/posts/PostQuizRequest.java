/*
 * Submits quiz answers as a multipart POST and reads back a QuizResponse. Each mapRequest entry
 * becomes a part named by its key, while each file part is added as built, so it must carry its
 * own name and body.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

import com.telraren.eitvcloudapi.network.responses.QuizResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public interface PostQuizRequest {
    @Multipart
    @POST("quizzes/{quiz_id}.json")
    Call<QuizResponse> postQuiz(@Path("quiz_id") String quizId,
                                @PartMap Map<String, RequestBody> mapRequest,
                                @Part List<MultipartBody.Part> file);
}
