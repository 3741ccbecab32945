package com.telraren.eitvcloudapi.model.quizzes;

import com.telraren.eitvcloudapi.model.LantaRenInfo;

import java.util.LinkedList;

import tc.c_2;

public class QuizzInfo extends LantaRenInfo {
	@c_2(value = "quiz_type")
	public String quiz_type;
	@c_2(value = "questions")
	public LinkedList<Question> questions;
	@c_2(value = "max_attempts")
	public int max_attempts;
	@c_2(value = "min_score")
	public int min_score;
	@c_2(value = "correction_mode")
	public String correction_mode;
	@c_2(value = "show_result")
	public boolean show_result;
	@c_2(value = "valid_interval")
	public boolean valid_interval;
	@c_2(value = "message")
	public String message;
}
