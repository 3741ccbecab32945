package com.telraren.eitvcloudapi.model.quizzes;

import java.io.Serializable;

import tc.c_2;

public class AnswerValue implements Serializable {
	@c_2(value = "comment")
	public String comment;
	@c_2(value = "correct")
	public boolean correct;
	@c_2(value = "percent")
	public int percent;
	@c_2(value = "text")
	public String text;
}
