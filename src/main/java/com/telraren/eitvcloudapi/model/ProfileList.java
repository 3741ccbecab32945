/*
 * Gson wrapper whose "profiles" array becomes the list of Profile objects.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ProfileList implements Serializable {

    @SerializedName(value = "profiles")
    public List<Profile> profiles;

}
