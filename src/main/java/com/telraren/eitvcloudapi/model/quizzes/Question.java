package com.telraren.eitvcloudapi.model.quizzes;

import com.telraren.eitvcloudapi.model.Property;

import java.io.Serializable;
import java.util.LinkedList;

import tc.c_2;

public class Question implements Serializable {
	@c_2(value = "question_text")
	public String question_text;
	@c_2(value = "question_html_text")
	public String question_html_text;
	@c_2(value = "question_score")
	public double question_score;
	@c_2(value = "question_type")
	public String question_type;
	@c_2(value = "answers_type")
	public String answers_type;
	@c_2(value = "answers_comment")
	public boolean answers_comment;
	@c_2(value = "answers_comment_type")
	public String answers_comment_type;
	@c_2(value = "answers_values")
	public LinkedList<AnswerValue> answers_values;
	@c_2(value = "id")
	public String id;
	@c_2(value = "collection")
	public String collection;
	@c_2(value = "type")
	public String type;
	@c_2(value = "properties")
	public LinkedList<Property> properties;
	@c_2(value = "name")
	public String name;

	//Local field
	public LinkedList<Answer> answers;
}
