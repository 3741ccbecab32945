package com.telraren.eitvcloudapi.model;

import com.telraren.eitvcloudapi.model.user.User;

import java.io.Serializable;

import tc.c_2;

public class PaymentGateway implements Serializable {

    @c_2(value = "provider")
    public String provider;

    @c_2(value = "public_api_key")
    public String public_api_key;

    @c_2(value = "currency")
    public String currency;

    @c_2(value = "payment_info")
    public User.PaymentInfo payment_info;

    @c_2(value = "card_last_4_digits")
    public int card_last_4_digits;
}
