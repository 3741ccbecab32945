/*
 * Request body for subscribing to a user group, combining plan choice, payment method, tokenized
 * card details and the nested CardHolder and Payer objects.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

public class SubscriptionUserData {
    public String id;
    public String name;
    /**
     * Primitive, so an unset value is 0 rather than null.
     */
    public int installments;
    public String reload;
    public String coupon;
    public String duration;
    public String payment_method;
    public String cpf_cnpj;
    public String phone_area_code;
    public String phone_number;
    public String sender_hash;
    public String card_token;
    public String card_brand;
    public String card_last_4_digits;
    public CardHolder card_holder;
    public Payer payer;
}
