/*
 * Result of a quiz: a raw score and score_percent as doubles, a status string, and num_attempts as
 * an int count.
 */
package com.telraren.eitvcloudapi.model.quizzes;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class QuizResult implements Serializable {
	@SerializedName(value = "collection")
	public String collection;
	@SerializedName(value = "id")
	public String id;
	@SerializedName(value = "type")
	public String type;
	@SerializedName(value = "score")
	public double score;
	@SerializedName(value = "score_percent")
	public double score_percent;
	@SerializedName(value = "status")
	public String status;
	@SerializedName(value = "num_attempts")
	public int num_attempts;
	/**
	 * max_attempts is a boolean flag, unlike num_attempts, which is a number.
	 */
	@SerializedName(value = "max_attempts")
	public boolean max_attempts;
}
