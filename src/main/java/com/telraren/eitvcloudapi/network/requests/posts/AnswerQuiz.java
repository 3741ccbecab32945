/*
 * Holds a quiz id and a user id and serves as its own Retrofit callback. receiveQuiz passes this
 * object and the current quiz id to HttpRequester.requestQuiz. The reply then arrives in
 * onResponse or onFailure.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import com.telraren.eitvcloudapi.network.HttpRequester;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnswerQuiz implements Callback {
    private String quizID;
    private String userID;

    public AnswerQuiz(String quizID, String userID) {
        this.quizID = quizID;
        this.userID = userID;
    }

    public String getQuizID() {
        return quizID;
    }

    public String getUserID() {
        return userID;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Failures are only printed here and never reach whoever started the request.
        t.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Only a QuizMedia body is checked; an unsuccessful status is thrown and caught at once,
        // so it is just logged.
        if (response.body() instanceof QuizMedia) {
            if (!response.isSuccessful())
                try { throw new Exception("Response from get quiz not successful"); }
                catch (Exception e) { e.printStackTrace(); }
        }
    }

    public void receiveQuiz() {
        // quizID is read at call time, so setQuizID must run before this call to change the quiz
        // requested.
        HttpRequester.requestQuiz(this, quizID);
    }

    public void setQuizID(String quizID) {
        this.quizID = quizID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
