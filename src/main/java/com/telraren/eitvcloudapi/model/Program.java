package com.telraren.eitvcloudapi.model;

import tc.c_2;

public class Program extends CommentableMedia {

    @c_2(value = "program")
    public ProgramInfo info;

}
