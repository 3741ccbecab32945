/*
 * Gson model for one page of user rankings, together with its pagination state.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Leaderboards implements Serializable {
    @SerializedName(value = "user_ranks")
    public List<UserRank> user_ranks;

    /**
     * Tells whether this is the last page and which page it is.
     */
    @SerializedName(value = "pagination")
    public Pagination pagination;
}
