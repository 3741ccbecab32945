/*
 * Gson-bound reply holding a comment id and a string status, which counts as success only when it
 * equals "true".
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

public class CommentMediaResponse {

    @SerializedName("id")
    public String comment_id;

    @SerializedName("status")
    public String status;

    /**
     * A null status or any other text, such as "false" or "TRUE", gives false.
     */
    public boolean isSuccessfull(){
        return this.status != null && this.status.equals("true");
    }

}
