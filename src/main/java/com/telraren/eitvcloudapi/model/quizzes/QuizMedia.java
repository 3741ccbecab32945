/*
 * Bundles a quiz's info, its result and the list of Answer records under the keys quiz,
 * quiz_result and answers.
 */
package com.telraren.eitvcloudapi.model.quizzes;

import java.io.Serializable;
import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

public class QuizMedia implements Serializable {
	@SerializedName(value = "quiz")
	public QuizzInfo quiz;
	@SerializedName(value = "quiz_result")
	public QuizResult quiz_result;
	@SerializedName(value = "answers")
	public LinkedList<Answer> answers;
}
