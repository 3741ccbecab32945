/*
 * Reply to a quiz submission with a boolean status and nested validation errors. Under
 * errors.quiz_result sit general messages under FIELD and a list of per-question entries.
 */
package com.telraren.eitvcloudapi.network.responses;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class QuizResponse {

    @SerializedName("status")
    public boolean status;

    @SerializedName("errors")
    public Errors errors;

    public class Errors {

        @SerializedName("quiz_result")
        public QuizResult quizResult;
    }

    public class QuizResult {

        @SerializedName("FIELD")
        public List<String> field;

        /**
         * The dotted key is matched literally as one JSON name, not as a nested path.
         */
        @SerializedName("quiz.questions.answers")
        public List<QuizQuestionAnswers> quizQuestionAnswers;
    }

    /**
     * Each entry links a question id to the value messages reported for it.
     */
    public class QuizQuestionAnswers {

        @SerializedName("errors")
        public ErrorsQuiz errors;

        @SerializedName("question_id")
        public String question_id;
    }

    public class ErrorsQuiz {

        @SerializedName("value")
        public List<String> value;
    }

}
