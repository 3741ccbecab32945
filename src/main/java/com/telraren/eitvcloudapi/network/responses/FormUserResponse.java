/*
 * Reply to a user form submission that extends DefaultStatusResponse with a screen flag and
 * per-field validation messages nested under errors.user. Each list in User holds the messages for
 * one form field, keyed by that field's JSON name, and stays null when the reply omits it.
 */
package com.telraren.eitvcloudapi.network.responses;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FormUserResponse extends DefaultStatusResponse {

    @SerializedName("screen")
    public boolean screen = false;

    @SerializedName("errors")
    public Errors errors;

    public class Errors {
        @SerializedName("user")
        public User user;
    }

    public class User {
        @SerializedName("password")
        public List<String> password;

        @SerializedName("email")
        public List<String> email;

        @SerializedName("international_id")
        public List<String> international_id;

        @SerializedName("name")
        public List<String> name;

        @SerializedName("cpf")
        public List<String> cpf;

        @SerializedName("user_file")
        public List<String> user_file;
    }

    /**
     * Holds the validation errors for one custom field, matched by its custom_field_id.
     */
    public class Properties {
        @SerializedName("custom_field_id")
        public String custom_field_id;

        @SerializedName("errors")
        public Error errors;
    }

    /**
     * Wraps the messages reported for a custom field's value.
     */
    public class Error {
        @SerializedName("value")
        public List<String> value;
    }
}
