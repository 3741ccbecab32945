/*
 * One answer choice of a question, with its text, a correct flag, a percent value and a comment.
 */
package com.telraren.eitvcloudapi.model.quizzes;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class AnswerValue implements Serializable {
	@SerializedName(value = "comment")
	public String comment;
	@SerializedName(value = "correct")
	public boolean correct;
	@SerializedName(value = "percent")
	public int percent;
	@SerializedName(value = "text")
	public String text;
}
