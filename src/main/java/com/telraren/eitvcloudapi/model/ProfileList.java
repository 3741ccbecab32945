package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import tc.c_2;

public class ProfileList implements Serializable {

    @c_2(value = "profiles")
    public List<Profile> profiles;

}
