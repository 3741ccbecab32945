package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import tc.c_2;

public class EventMedia extends CommentableMedia implements Serializable {
	
    @c_2(value = "media")
    public LantaRenInfo media;

}
