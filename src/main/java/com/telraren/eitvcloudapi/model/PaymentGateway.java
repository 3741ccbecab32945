/*
 * Gson model for a payment provider's setup: the provider name, public API key, currency, payment
 * details and the card's last digits.
 */
package com.telraren.eitvcloudapi.model;

import com.telraren.eitvcloudapi.model.user.User;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class PaymentGateway implements Serializable {

    @SerializedName(value = "provider")
    public String provider;

    @SerializedName(value = "public_api_key")
    public String public_api_key;

    @SerializedName(value = "currency")
    public String currency;

    /**
     * Reuses the PaymentInfo type nested in User rather than defining a new one.
     */
    @SerializedName(value = "payment_info")
    public User.PaymentInfo payment_info;

    /**
     * The card's last digits are held as a number.
     */
    @SerializedName(value = "card_last_4_digits")
    public int card_last_4_digits;
}
