/*
 * One page of TvOdInfo entries from the tvods array, together with the pagination object read
 * alongside it.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

public class TvOdInfoList implements Serializable{
    @SerializedName("pagination")
    public Pagination pagination;
    @SerializedName("tvods")
    public LinkedList<TvOdInfo> tvods;
}
