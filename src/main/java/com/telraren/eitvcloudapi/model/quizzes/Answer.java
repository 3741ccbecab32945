package com.telraren.eitvcloudapi.model.quizzes;

import com.telraren.eitvcloudapi.model.UploadData;

import java.io.Serializable;

import tc.c_2;

public class Answer implements Serializable {
	@c_2(value = "collection")
	public String collection;
	@c_2(value = "id")
	public String id;
	@c_2(value = "type")
	public String type;
	@c_2(value = "question_id")
	public String question_id;
	@c_2(value = "score")
	public double score;
	@c_2(value = "value")
	public String value;
	@c_2(value = "comment")
	public String comment;
	@c_2(value = "upload")
	public UploadFile upload;

	//Local field
	public UploadData uploadData;
}
