/*
 * A quiz with its questions keyed by string; the field question_attributes is sent under the JSON
 * key questions_attributes.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuizAttributes {
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("questions_attributes")
    public Map<String,QuestionAttributes> question_attributes;
}
