package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import tc.c_2;

public class UserGroupInfo extends LantaRenInfo {

    public List<ChannelInfo> channelsInfo;

    @c_2(value = "subscribed")
    public boolean subscribed;
    @c_2(value = "trial_user")
    public boolean trial_user;
    @c_2(value = "trial")
    public boolean trial;
    @c_2(value = "recurrent")
    public boolean recurrent;
    @c_2(value = "coupon_required")
    public boolean coupon_required;
    @c_2(value = "trial_days")
    public int trial_days;
    @c_2(value = "recommended")
    public boolean recommended;
    @c_2(value = "plans")
    public Plans plans;
    @c_2(value = "coupon")
    public boolean coupon;
    @c_2(value = "payment_gateway")
    public PaymentGateway payment_gateway;

    @c_2(value = "interest_rate")
    public String interest_rate;

    @c_2(value = "max_installments")
    public int max_installments;

    @c_2(value = "installment")
    public boolean installment;

    @c_2(value = "payment_methods")
    public List<String> payment_methods;

    public class Installment implements Serializable{
        @c_2(value = "number")
        public int number;
        @c_2(value = "price")
        public int price;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Installment that = (Installment) o;

            if (number != that.number) return false;
            return price == that.price;

        }

        @Override
        public int hashCode() {
            int result = number;
            result = 31 * result + price;
            return result;
        }
    }

    public class PlanItem implements Serializable{
        public String getName(){
            return "";
        }
        @c_2(value = "price")
        public int price;
        @c_2(value = "enabled")
        public int enabled;
        @c_2(value = "full_price")
        public int full_price;
        @c_2(value = "installments")
        public LinkedList<Installment> installments;
        @c_2(value = "ios")
        public String ios;
    }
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
        @c_2(value = "monthly")
        public PlanItemMonthly monthly;
        @c_2(value = "quarterly")
        public PlanItemQuarterly quarterly;
        @c_2(value = "triannually")
        public PlanItemTriannually triannually;
        @c_2(value = "semiannual")
        public PlanItemSemiannual semiannual;
        @c_2(value = "annual")
        public PlanItemAnnual annual;
        @c_2(value = "biennial")
        public PlanItemBiennial biennial;
        @c_2(value = "perpetual")
        public PlanItemPerpetual perpetual;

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
