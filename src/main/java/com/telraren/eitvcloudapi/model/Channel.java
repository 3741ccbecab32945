/*
 * One page of a channel as Gson reads it: the channel's info, its media and its quizzes, each list
 * paged on its own, plus its subchannels and parental-control flags.
 */
package com.telraren.eitvcloudapi.model;

import com.telraren.eitvcloudapi.model.quizzes.QuizzInfo;

import java.io.Serializable;
import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

public class Channel implements Serializable {

    @SerializedName(value = "channel")
    public ChannelInfo channelInfo;

    @SerializedName(value = "medias")
    public LinkedList<MediaInfo> medias;

    @SerializedName(value = "pagination")
    public Pagination pagination;

    /**
     * Quizzes page separately from medias: quiz_pagination belongs to this list, and pagination
     * belongs to medias.
     */
    @SerializedName(value = "quizzes")
    public LinkedList<QuizzInfo> quizzes;

    @SerializedName(value = "quiz_pagination")
    public Pagination quiz_pagination;

    @SerializedName(value = "subchannels")
    public LinkedList<SubChannelInfo> subchannels;

    @SerializedName(value = "restricted")
    public boolean restricted;

    /**
     * Gson builds the object through its no-argument constructor, so this initializer runs. A
     * response without the key leaves the permission true, while "restricted" then stays false.
     */
    @SerializedName(value = "user_parental_permission")
    public boolean user_parental_permission = true;
}
