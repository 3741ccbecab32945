/*
 * One question in a quiz submission, with its answers keyed by string in answers_attributes, each
 * one an AnswersAttributes.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionAttributes {
    @Expose
    @SerializedName("answers_attributes")
    public Map<String,AnswersAttributes> answers_attributes;

    @Expose
    @SerializedName("id")
    public String id;
}
