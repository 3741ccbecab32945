package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import tc.c_2;

public class TvOdsUser implements Serializable {
    @c_2("pagination")
    Pagination pagination;
    @c_2("tvods")
    List<SubscriptionInfo> tvods;
}
