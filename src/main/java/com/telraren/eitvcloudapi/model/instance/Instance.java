/*
 * Gson wrapper whose only field reads the "instance" object into InstanceInfo.
 */
package com.telraren.eitvcloudapi.model.instance;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Instance implements Serializable {

    @SerializedName(value = "instance")
    public InstanceInfo instanceInfo;
}
