/*
 * Extends the media model with quiz settings that Gson fills from snake_case JSON keys, such as an
 * ordered question list, attempt and score limits, and result display flags.
 */
package com.telraren.eitvcloudapi.model.quizzes;

import com.telraren.eitvcloudapi.model.MediaInfo;

import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

public class QuizzInfo extends MediaInfo {
	@SerializedName(value = "quiz_type")
	public String quiz_type;
	@SerializedName(value = "questions")
	public LinkedList<Question> questions;
	@SerializedName(value = "max_attempts")
	public int max_attempts;
	@SerializedName(value = "min_score")
	public int min_score;
	@SerializedName(value = "correction_mode")
	public String correction_mode;
	@SerializedName(value = "show_result")
	public boolean show_result;
	@SerializedName(value = "valid_interval")
	public boolean valid_interval;
	@SerializedName(value = "message")
	public String message;
}
