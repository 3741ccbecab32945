/*
 * Gson model for one subscription: the plan terms, its billing state and its invoices.
 * Subscriptions holds these in a list, and its canSubscribe method reads status to decide whether
 * a new subscription may start.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SubscriptionInfo implements Serializable {

    @SerializedName(value = "name")
    public String name;

    /**
     * Price is held as an int.
     */
    @SerializedName(value = "price")
    public int price;

    /**
     * Trial length counted in days.
     */
    @SerializedName(value = "trial_days")
    public int trial_days;

    /**
     * Duration comes as a string and is not parsed here.
     */
    @SerializedName(value = "duration")
    public String duration;

    @SerializedName(value = "recurrent")
    public boolean recurrent;

    @SerializedName(value = "installments")
    public int installments;

    @SerializedName(value = "user_group_id")
    public String user_group_id;

    /**
     * Subscriptions.canSubscribe compares this with "expired", and any other value blocks a new
     * subscription.
     */
    @SerializedName(value = "status")
    public String status;

    /**
     * Kept as a String here, whereas PaymentGateway holds its card digits as an int.
     */
    @SerializedName(value = "card_last_digits")
    public String card_last_digits;

    @SerializedName(value = "payment_method")
    public String payment_method;

    @SerializedName(value = "suspended")
    public boolean suspended;

    @SerializedName(value = "current_period_start")
    public String current_period_start;

    @SerializedName(value = "current_period_end")
    public String current_period_end;

    @SerializedName(value = "invoice_url")
    public String invoice_url;

    /**
     * Full invoice records, separate from the single invoice_url and invoice_expires_at fields.
     */
    @SerializedName(value = "invoices")
    public List<Invoice> invoices;

    @SerializedName(value = "id")
    public String id;

    /**
     * This type and id together name the item the subscription applies to.
     */
    @SerializedName(value = "subscriptable_type")
    public String subscriptable_type;

    @SerializedName(value = "subscriptable_id")
    public String subscriptable_id;

    @SerializedName(value = "invoice_expires_at")
    public String invoice_expires_at;


}
