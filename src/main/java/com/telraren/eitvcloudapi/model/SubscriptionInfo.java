package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import tc.c_2;

public class SubscriptionInfo implements Serializable {

    @c_2(value = "name")
    public String name;

    @c_2(value = "price")
    public int price;

    @c_2(value = "trial_days")
    public int trial_days;

    @c_2(value = "duration")
    public String duration;

    @c_2(value = "recurrent")
    public boolean recurrent;

    @c_2(value = "installments")
    public int installments;

    @c_2(value = "user_group_id")
    public String user_group_id;

    @c_2(value = "status")
    public String status;

    @c_2(value = "card_last_digits")
    public String card_last_digits;

    @c_2(value = "payment_method")
    public String payment_method;

    @c_2(value = "suspended")
    public boolean suspended;

    @c_2(value = "current_period_start")
    public String current_period_start;

    @c_2(value = "current_period_end")
    public String current_period_end;

    @c_2(value = "invoice_url")
    public String invoice_url;

    @c_2(value = "invoices")
    public List<Invoice> invoices;

    @c_2(value = "id")
    public String id;

    @c_2(value = "subscriptable_type")
    public String subscriptable_type;

    @c_2(value = "subscriptable_id")
    public String subscriptable_id;

    @c_2(value = "invoice_expires_at")
    public String invoice_expires_at;


}
