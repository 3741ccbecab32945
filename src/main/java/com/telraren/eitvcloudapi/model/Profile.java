/*
 * Gson model for a user profile, with its avatar and PIN state. Its nested ProfileKind describes
 * the kind of profile, which menu items it shows and its parental-control level.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

public class Profile implements Serializable {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "avatar")
    public String avatar;

    /**
     * Boxed Boolean, so it stays null when the key is missing instead of defaulting to false.
     */
    @SerializedName(value = "pin_active")
    public Boolean pin_active;

    @SerializedName(value = "profile_kind")
    public ProfileKind profile_kind;

    /**
     * Kind of profile with its own id and name, separate from the profile's.
     */
    public class ProfileKind implements Serializable {

        @SerializedName(value = "id")
        public String id;

        @SerializedName(value = "name")
        public String name;

        /**
         * Ordered list of menu item identifiers, kept as strings.
         */
        @SerializedName(value = "menu_items")
        public LinkedList<String> menu_items;

        /**
         * Parental-control setting, held as an int.
         */
        @SerializedName(value = "parental_control")
        public int parental_control;
    }
}
