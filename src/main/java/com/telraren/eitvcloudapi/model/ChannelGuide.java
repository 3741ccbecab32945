/*
 * Gson reads the "programs" JSON array into the list; the field stays null when the key is absent.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Programacao de um canal
 */
public class ChannelGuide implements Serializable {

    @SerializedName(value = "programs")
    public List<ProgramInfo> programs;
}
