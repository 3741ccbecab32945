/*
 * One quiz question with plain and HTML text, score, question and answer types, its answer choices
 * as AnswerValue entries, and a list of properties.
 */
package com.telraren.eitvcloudapi.model.quizzes;

import com.telraren.eitvcloudapi.model.Property;

import java.io.Serializable;
import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

public class Question implements Serializable {
	@SerializedName(value = "question_text")
	public String question_text;
	@SerializedName(value = "question_html_text")
	public String question_html_text;
	@SerializedName(value = "question_score")
	public double question_score;
	@SerializedName(value = "question_type")
	public String question_type;
	@SerializedName(value = "answers_type")
	public String answers_type;
	/**
	 * answers_comment is a boolean flag kept beside the answers_comment_type string.
	 */
	@SerializedName(value = "answers_comment")
	public boolean answers_comment;
	@SerializedName(value = "answers_comment_type")
	public String answers_comment_type;
	@SerializedName(value = "answers_values")
	public LinkedList<AnswerValue> answers_values;
	@SerializedName(value = "id")
	public String id;
	@SerializedName(value = "collection")
	public String collection;
	@SerializedName(value = "type")
	public String type;
	@SerializedName(value = "properties")
	public LinkedList<Property> properties;
	/**
	 * answers below has no SerializedName, so Gson maps it under the key answers; it holds Answer
	 * records, not the AnswerValue choices in answers_values.
	 */
	@SerializedName(value = "name")
	public String name;

	//Local field
	public LinkedList<Answer> answers;
}
