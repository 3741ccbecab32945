package com.telraren.eitvcloudapi.model.quizzes;

import java.io.Serializable;
import java.util.LinkedList;

import tc.c_2;

public class QuizMedia implements Serializable {
	@c_2(value = "quiz")
	public QuizzInfo quiz;
	@c_2(value = "quiz_result")
	public QuizResult quiz_result;
	@c_2(value = "answers")
	public LinkedList<Answer> answers;
}
