package com.telraren.eitvcloudapi.model;

import com.telraren.eitvcloudapi.model.quizzes.QuizzInfo;

import java.io.Serializable;
import java.util.LinkedList;

import tc.c_2;

public class Home implements Serializable {

    @c_2(value = "user_groups")
    public LinkedList<UserGroupInfo> userGroups;

    @c_2(value = "channels")
    public LinkedList<ChannelInfo> channels;

    @c_2(value = "medias")
    public LinkedList<LantaRenInfo> medias;

    @c_2(value = "quizzes")
    public LinkedList<QuizzInfo> quizzes;

    @c_2(value = "pagination")
    public Pagination pagination;

}
