/*
 * Gson model of a comment wrapped under a "comment" key: its id, likes and "deslikes" counts,
 * rating, text, date, author and nested replies. Replies reuse CommentInfo, so a thread forms a
 * tree of any depth, each reply having replies of its own.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;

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

        @SerializedName(value = "content")
        public String content;

        @SerializedName(value = "date")
        public String date;

        @SerializedName(value = "user")
        public CommentUser user;

        /**
         * Null when the JSON has no "replies" key, rather than an empty list.
         */
        @SerializedName(value = "replies")
        public LinkedList<CommentInfo> replies;
    }

    /** Who wrote a comment */
    public static class CommentUser implements Serializable {

        @SerializedName(value = "id")
        public String id;

        @SerializedName(value = "name")
        public String name;

        @SerializedName(value = "thumb_url")
        public String thumb_url;
    }
}
