/*
 * One answer to a quiz question, tied to it through question_id, with its score, value, comment
 * and an optional upload.
 */
package com.telraren.eitvcloudapi.model.quizzes;

import com.telraren.eitvcloudapi.model.UploadData;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Answer implements Serializable {
	@SerializedName(value = "collection")
	public String collection;
	@SerializedName(value = "id")
	public String id;
	@SerializedName(value = "type")
	public String type;
	@SerializedName(value = "question_id")
	public String question_id;
	@SerializedName(value = "score")
	public double score;
	@SerializedName(value = "value")
	public String value;
	@SerializedName(value = "comment")
	public String comment;
	/**
	 * upload holds only the file's type and id from JSON; uploadData below has no SerializedName,
	 * so Gson maps it under its field name.
	 */
	@SerializedName(value = "upload")
	public UploadFile upload;

	//Local field
	public UploadData uploadData;
}
