/*
 * CommentableMedia subtype that adds the program details found under the "program" key.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

public class Program extends CommentableMedia {

    @SerializedName(value = "program")
    public ProgramInfo info;

}
