/*
 * Top-level wrapper that places a QuizAttributes under quiz_attributes in the body.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuizResult {
    @Expose
    @SerializedName("quiz_attributes")
    public QuizAttributes quiz_attributes;
}
