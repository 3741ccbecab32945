package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import tc.c_2;

public class Leaderboards implements Serializable {
    @c_2(value = "user_ranks")
    public List<UserRank> user_ranks;

    @c_2(value = "pagination")
    public Pagination pagination;
}
