package com.telraren.eitvcloudapi.model.quizzes;

import java.io.Serializable;

import tc.c_2;

public class UploadFile implements Serializable{
	@c_2(value = "type")
	public String type;
	@c_2(value = "id")
	public String id;
}
