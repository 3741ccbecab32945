/*
 * Identity and phone details of the card holder, nested in SubscriptionUserData.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

public class CardHolder {
    public String name;
    public String cpf_cnpj;
    public String phone_area_code;
    public String phone_number;
    public String date_of_birth;
}
