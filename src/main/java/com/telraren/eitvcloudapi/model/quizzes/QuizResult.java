package com.telraren.eitvcloudapi.model.quizzes;

import java.io.Serializable;

import tc.c_2;

public class QuizResult implements Serializable {
	@c_2(value = "collection")
	public String collection;
	@c_2(value = "id")
	public String id;
	@c_2(value = "type")
	public String type;
	@c_2(value = "score")
	public double score;
	@c_2(value = "score_percent")
	public double score_percent;
	@c_2(value = "status")
	public String status;
	@c_2(value = "num_attempts")
	public int num_attempts;
	@c_2(value = "max_attempts")
	public boolean max_attempts;
}
