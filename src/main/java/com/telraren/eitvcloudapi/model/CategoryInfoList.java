/*
 * Gson wrapper that reads the "categories" array into a list of Category.CategoryInfo.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CategoryInfoList implements Serializable {

    @SerializedName(value = "categories")
    public List<Category.CategoryInfo> list;
}
