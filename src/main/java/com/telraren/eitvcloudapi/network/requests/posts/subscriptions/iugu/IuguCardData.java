/*
 * Raw credit card fields, split into holder first and last name, number, security code, and expiry
 * year and month.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu;

public class IuguCardData {
    public String first_name;
    public String last_name;
    public String number;
    public String verification_value;
    public String year;
    public String month;
}
