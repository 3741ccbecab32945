package com.telraren.eitvcloudapi.model;

import java.util.List;

import tc.c_2;

public class GuideCached {

    @c_2(value = "channels")
    public List<ChannelGuideCached> list;
}
