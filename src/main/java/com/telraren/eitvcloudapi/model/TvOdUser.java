package com.telraren.eitvcloudapi.model;

import java.util.List;

import tc.c_2;

public class TvOdUser {
    @c_2("tvod")
    public List<SubscriptionInfo> tvod;
}
