/*
 * Serializable Gson-bound reply to a user group subscription holding a boolean status, per-field
 * errors, the UserGroupInfo and a Coupon. Errors maps each JSON key to a list of messages, with
 * keys for the card holder, payer, address, card number and coupon, plus base for messages tied to
 * no single field.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.telraren.eitvcloudapi.model.UserGroupInfo;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SubscribeUserGroupResponse implements Serializable {

    /**
     * A non-static inner class, so each Errors instance is bound to an enclosing
     * SubscribeUserGroupResponse.
     */
    public class Errors {
        @SerializedName("base")
        public LinkedList<String> base;

        /**
         * Dotted keys are matched literally as single JSON names; Gson does not read them as
         * nested objects.
         */
        @SerializedName("card_holder.cpf_cnpj")
        public LinkedList<String> card_holder_cpf_cnpj;

        @SerializedName("card_holder.name")
        public LinkedList<String> card_holder_name;

        @SerializedName("card_holder.date_of_birth")
        public LinkedList<String> card_holder_date_of_birth;

        @SerializedName("payer.name")
        public LinkedList<String> payer_name;

        @SerializedName("card_holder.phone_area_code")
        public LinkedList<String> card_holder_phone_area_code;

        @SerializedName("card_holder.phone_number")
        public LinkedList<String> card_holder_phone_number;

        @SerializedName("payer.cpf_cnpj")
        public LinkedList<String> payer_cpf_cnpj;

        /**
         * The address.* keys fill fields named payer_address_*, so the Java name carries a payer
         * prefix that the JSON key lacks.
         */
        @SerializedName("address.city")
        public LinkedList<String> payer_address_city;

        @SerializedName("address.complement")
        public LinkedList<String> payer_address_complement;

        @SerializedName("address.country")
        public LinkedList<String> payer_address_country;

        @SerializedName("address.district")
        public LinkedList<String> payer_address_district;

        @SerializedName("address.number")
        public LinkedList<String> payer_address_number;

        @SerializedName("address.state")
        public LinkedList<String> payer_address_state;

        @SerializedName("address.street")
        public LinkedList<String> payer_address_street;

        @SerializedName("address.zip_code")
        public LinkedList<String> payer_address_zip_code;

        @SerializedName("payer.phone_area_code")
        public LinkedList<String> payer_phone_area_code;

        @SerializedName("payer.phone_number")
        public LinkedList<String> payer_phone_number;

        @SerializedName("card_number")
        public LinkedList<String> card_number;

        /**
         * Declared as List rather than LinkedList like the other fields; Gson picks its own list
         * type here, while the LinkedList fields always get a LinkedList.
         */
        @SerializedName("coupon")
        public List<String> coupon_errors;
    }

    @SerializedName("status")
    public boolean status;

    @SerializedName("errors")
    public Errors errors;

    @SerializedName("user_group")
    public UserGroupInfo user_group;

    /**
     * Refers to the top-level Coupon in this package, not the inner Coupon of ErrorsSubscribe.
     */
    @SerializedName("coupon")
    public Coupon coupon;
}
