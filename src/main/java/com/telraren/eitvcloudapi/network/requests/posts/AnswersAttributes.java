/*
 * One quiz answer, with each field sent under the snake_case key named in its SerializedName.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnswersAttributes {
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("question_id")
    public String question_id;
    @Expose
    @SerializedName("user_id")
    public String user_id;
    @Expose
    @SerializedName("value")
    public String value;
    @Expose
    @SerializedName("comment")
    public String comment;
}
