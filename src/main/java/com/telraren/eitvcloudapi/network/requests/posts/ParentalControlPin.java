/*
 * Body for ValidateParentalControl.sendPin, serializing the pin under the key pin.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.SerializedName;

public class ParentalControlPin {
    @SerializedName("pin")
    String pin;

    public ParentalControlPin(String pin){
        this.pin = pin;
    }
}
