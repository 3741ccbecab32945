/*
 * Wrapper for a JSON object whose single tvod key holds one TvOdInfo.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class TvOdInfoId implements Serializable {
    @SerializedName("tvod")
    public TvOdInfo tvod;
}
