/*
 * Plain postal address holder, nested inside Payer and serialized as part of a subscription
 * request body.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

public class Address {
    public String country;
    public String state;
    public String city;
    public String zip_code;
    public String street;
    public String number;
    public String complement;
    public String district;
}
