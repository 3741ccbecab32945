/*
 * Gson-bound delete reply; isSuccessful is true only when status is exactly the string "true".
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

public class DeleteCommentResponse {

    @SerializedName("status")
    public String status;

    public boolean isSuccessful(){
        return this.status != null && this.status.equals("true");
    }
}
