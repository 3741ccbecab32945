/*
 * Gson-mapped model of a user group's subscription offer: subscription, trial, coupon and
 * installment flags, payment gateway and payment methods, plus a Plans object holding one optional
 * PlanItem subclass per billing period. Plans.getPlans gathers the periods that are present into a
 * list, and each item's getName reports its period key. Installment gives value equality on number
 * and price.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class UserGroupInfo extends MediaInfo {

    public List<ChannelInfo> channelsInfo;

    @SerializedName(value = "subscribed")
    public boolean subscribed;
    @SerializedName(value = "trial_user")
    public boolean trial_user;
    @SerializedName(value = "trial")
    public boolean trial;
    @SerializedName(value = "recurrent")
    public boolean recurrent;
    @SerializedName(value = "coupon_required")
    public boolean coupon_required;
    @SerializedName(value = "trial_days")
    public int trial_days;
    @SerializedName(value = "recommended")
    public boolean recommended;
    @SerializedName(value = "plans")
    public Plans plans;
    @SerializedName(value = "coupon")
    public boolean coupon;
    @SerializedName(value = "payment_gateway")
    public PaymentGateway payment_gateway;

    /**
     * Kept as the raw text received, so callers must parse it before doing arithmetic.
     */
    @SerializedName(value = "interest_rate")
    public String interest_rate;

    @SerializedName(value = "max_installments")
    public int max_installments;

    @SerializedName(value = "installment")
    public boolean installment;

    @SerializedName(value = "payment_methods")
    public List<String> payment_methods;

    /**
     * Two installments are equal when both number and price match, so they can be compared or used
     * as set or map keys.
     */
    public class Installment implements Serializable{
        @SerializedName(value = "number")
        public int number;
        @SerializedName(value = "price")
        public int price;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing getClass rather than using instanceof means an object of any other class,
            // including a subclass, is never equal.
            if (o == null || getClass() != o.getClass()) return false;

            Installment that = (Installment) o;

            if (number != that.number) return false;
            return price == that.price;

        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier hash that stays consistent with equals; for example, number 3
            // and price 1000 give 31*3+1000 = 1093.
            int result = number;
            result = 31 * result + price;
            return result;
        }
    }

    public class PlanItem implements Serializable{
        /**
         * The base item has no period of its own; each subclass returns the same key it is mapped
         * under in Plans.
         */
        public String getName(){
            return "";
        }
        @SerializedName(value = "price")
        public int price;
        @SerializedName(value = "enabled")
        public int enabled;
        @SerializedName(value = "full_price")
        public int full_price;
        @SerializedName(value = "installments")
        public LinkedList<Installment> installments;
        @SerializedName(value = "ios")
        public String ios;
    }
    /**
     * One subclass per period lets Gson deserialize each plans key into a type that already knows
     * its name, with no field in the JSON needed.
     */
    public class PlanItemMonthly extends PlanItem{
        @Override
        public String getName(){
            return "monthly";
        }
    }
    public class PlanItemQuarterly extends PlanItem{
        @Override
        public String getName(){
            return "quarterly";
        }
    }
    public class PlanItemTriannually extends PlanItem{
        @Override
        public String getName(){
            return "triannually";
        }
    }
    public class PlanItemSemiannual extends PlanItem{
        @Override
        public String getName(){
            return "semiannual";
        }
    }
    public class PlanItemAnnual extends PlanItem{
        @Override
        public String getName(){
            return "annual";
        }
    }
    public class PlanItemBiennial extends PlanItem{
        @Override
        public String getName(){
            return "biennial";
        }
    }
    public class PlanItemPerpetual extends PlanItem{
        @Override
        public String getName(){
            return "perpetual";
        }
    }

    public class Plans implements Serializable {
        @SerializedName(value = "monthly")
        public PlanItemMonthly monthly;
        @SerializedName(value = "quarterly")
        public PlanItemQuarterly quarterly;
        @SerializedName(value = "triannually")
        public PlanItemTriannually triannually;
        @SerializedName(value = "semiannual")
        public PlanItemSemiannual semiannual;
        @SerializedName(value = "annual")
        public PlanItemAnnual annual;
        @SerializedName(value = "biennial")
        public PlanItemBiennial biennial;
        @SerializedName(value = "perpetual")
        public PlanItemPerpetual perpetual;

        /**
         * Builds a new list on each call, skipping absent periods and returning an empty list when
         * none are set. The order is monthly, quarterly, semiannual, annual, biennial,
         * triannually, perpetual. This differs from the field order, since triannually comes after
         * biennial.
         */
        public List<PlanItem> getPlans(){
            List<PlanItem> schedules = new LinkedList<>();
            if(monthly!=null)
                schedules.add(monthly);
            if(quarterly!=null)
                schedules.add(quarterly);
            if(semiannual!=null)
                schedules.add(semiannual);
            if(annual!=null)
                schedules.add(annual);
            if(biennial!=null)
                schedules.add(biennial);
            if(triannually!=null)
                schedules.add(triannually);
            if(perpetual!=null)
                schedules.add(perpetual);
            return schedules;
        }
    }
}
