package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;

import tc.c_2;

public class Profile implements Serializable {

    @c_2(value = "id")
    public String id;

    @c_2(value = "name")
    public String name;

    @c_2(value = "avatar")
    public String avatar;

    @c_2(value = "pin_active")
    public Boolean pin_active;

    @c_2(value = "profile_kind")
    public ProfileKind profile_kind;

    public class ProfileKind implements Serializable {

        @c_2(value = "id")
        public String id;

        @c_2(value = "name")
        public String name;

        @c_2(value = "menu_items")
        public LinkedList<String> menu_items;

        @c_2(value = "parental_control")
        public int parental_control;
    }
}
