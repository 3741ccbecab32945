package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Comment implements Serializable {

    @SerializedName(value = "comment")
    public CommentInfo info;

    public static class CommentInfo implements Serializable {

        @SerializedName(value = "id")
        public String id;

        @SerializedName(value = "likes")
        public int likes;

        @SerializedName(value = "deslikes")
        public int deslikes;

        @SerializedName(value = "rating")
        public String rating;
    }
}
