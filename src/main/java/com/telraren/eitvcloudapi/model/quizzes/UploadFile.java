/*
 * Refers to an uploaded file by its type and id, as Answer.upload does.
 */
package com.telraren.eitvcloudapi.model.quizzes;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class UploadFile implements Serializable{
	@SerializedName(value = "type")
	public String type;
	@SerializedName(value = "id")
	public String id;
}
