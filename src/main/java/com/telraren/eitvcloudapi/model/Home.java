/*
 * Gson model for a payload that bundles user groups, channels, medias and quizzes, each read from
 * its own JSON array, under one shared pagination object.
 */
package com.telraren.eitvcloudapi.model;

import com.telraren.eitvcloudapi.model.quizzes.QuizzInfo;

import java.io.Serializable;
import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

public class Home implements Serializable {

    @SerializedName(value = "user_groups")
    public LinkedList<UserGroupInfo> userGroups;

    @SerializedName(value = "channels")
    public LinkedList<ChannelInfo> channels;

    @SerializedName(value = "medias")
    public LinkedList<MediaInfo> medias;

    @SerializedName(value = "quizzes")
    public LinkedList<QuizzInfo> quizzes;

    @SerializedName(value = "pagination")
    public Pagination pagination;

}
