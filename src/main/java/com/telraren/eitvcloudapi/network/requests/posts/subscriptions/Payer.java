/*
 * Details of the paying person, including a nested Address, carried inside SubscriptionUserData.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

public class Payer {
    public String name;
    public String cpf_cnpj;
    public String phone_area_code;
    public String phone_number;
    public Address address;
}
