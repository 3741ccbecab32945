/*
 * Gson model of a media item's comments with their pagination, its rating and the user's parental
 * permission.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

/**
 * Midia com comentarios, avaliacao e controle parental
 */
public class CommentableMedia implements Serializable {

    @SerializedName(value = "comments")
    public LinkedList<Comment.CommentInfo> comments;

    @SerializedName(value = "comments_pagination")
    public Pagination comments_pagination;

    @SerializedName(value = "rating")
    public String rating;

    /**
     * The initializer keeps this true when the JSON omits the key, since Gson leaves unmapped
     * fields at their defaults.
     */
    @SerializedName(value = "user_parental_permission")
    public boolean user_parental_permission = true;
}
