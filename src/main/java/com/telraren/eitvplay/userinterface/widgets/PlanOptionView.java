/*
 * One radio button in a plan list, bound to exactly one of three things: a group plan, a TVOD
 * price, or the subscription already held. Each bind method stores the bound object for getItem
 * and builds the label from a duration name, a price formatted from integer cents, and an optional
 * coupon line. getInstallments reports the installment count that bindPlan chose.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.TVODPrice;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.responses.Coupon;

import java.util.Locale;

import utils.ThemeUtils;

/**
 * One option of the subscribe screen's plan list: a group's plan, a TVOD price, or the subscription already held
 */
public class PlanOptionView extends AppCompatRadioButton {

    /**
     * The bound PlanItem, TVODPrice or SubscriptionInfo; null until a bind method runs.
     */
    private Object item;
    /**
     * Stays 1 unless bindPlan finds an allowed installment option; only bindPlan changes it.
     */
    private int installments = 1;

    public PlanOptionView(Context context, Instance instance) {
        super(context);
    }

    /** A plan of the group, at the price the server gave (with the coupon applied) */
    public void bindPlan(UserGroupInfo.PlanItem plan, String currency, UserGroupInfo group, Coupon coupon) {
        item = plan;
        String text = durationName(plan.getName()) + ": " + price(currency, plan.price);
        // The loop ends on the largest installment number above 1 that does not exceed
        // max_installments (taken as at least 1). With a max of 6 and options 3, 6 and 12, option
        // 12 is skipped and the label shows 6 payments. A max of 1 or less allows none.
        if (group.installment && plan.installments != null) {
            for (UserGroupInfo.Installment installment : plan.installments) {
                if (installment.number > installments && installment.number <= Math.max(1, group.max_installments)) {
                    installments = installment.number;
                    text = durationName(plan.getName()) + ": " + price(currency, plan.price) + " ("
                            + getContext().getString(R.string.plan_installments, installment.number, price(currency, installment.price)) + ")";
                }
            }
        }
        setText(withCoupon(text, coupon));
        // Only plans whose enabled is 1 can be chosen.
        setEnabled(plan.enabled == 1);
    }

    /** A rental or purchase price of a TVOD media */
    public void bindTvod(TVODPrice tvodPrice, String currency, Coupon coupon) {
        item = tvodPrice;
        // The price is cast to whole cents before it is formatted.
        setText(withCoupon(tvodPrice.name + ": " + price(currency, (int) tvodPrice.price), coupon));
    }

    /** The subscription held: its plan, its price when showPrice, and its status */
    public void bindSubscription(String currency, SubscriptionInfo subscription, boolean showPrice) {
        item = subscription;
        String text = durationName(subscription.duration) + (showPrice ? ": " + price(currency, subscription.price) : "");
        setText(text + " - " + statusName(subscription.status));
        // The held subscription shows as checked and cannot be changed.
        setChecked(true);
        setEnabled(false);
    }

    public void applyTheme(Instance instance) {
        ThemeUtils.applyCheckBoxTheme(this, instance);
    }

    public Object getItem() {
        return item;
    }

    public int getInstallments() {
        return installments;
    }

    private String withCoupon(String text, Coupon coupon) {
        // With a coupon, its description goes on a second line.
        return coupon == null ? text : text + "\n" + getContext().getString(R.string.plan_coupon, coupon.description);
    }

    private static String price(String currency, int cents) {
        // Cents become a two-decimal amount with a comma after the currency and a space: 1990
        // gives 19,90, whether the locale writes a dot or a comma.
        return currency + " " + String.format(Locale.getDefault(), "%.2f", cents / 100.0).replace(".", ",");
    }

    private String durationName(String duration) {
        // Unknown durations are shown as the raw value; null gives an empty name.
        if (duration == null) return "";
        switch (duration) {
            case "monthly":
                return getContext().getString(R.string.monthly);
            case "quarterly":
                return getContext().getString(R.string.quarterly);
            case "triannually":
                return getContext().getString(R.string.triannually);
            case "semiannual":
                return getContext().getString(R.string.semiannual);
            case "annual":
                return getContext().getString(R.string.annual);
            case "biennial":
                return getContext().getString(R.string.biennial);
            case "perpetual":
                return getContext().getString(R.string.subscription_duration_perpetual);
            case "rental":
                return getContext().getString(R.string.tvod_rental);
            case "purchase":
                return getContext().getString(R.string.tvod_purchase);
            default:
                return duration;
        }
    }

    private String statusName(String status) {
        // Unknown statuses are shown raw; null gives an empty status.
        if (status == null) return "";
        switch (status) {
            case "paid":
                return getContext().getString(R.string.subscription_status_paid);
            case "trial":
                return getContext().getString(R.string.subscription_status_trial);
            case "pending":
                return getContext().getString(R.string.subscription_status_pending);
            case "canceled":
                return getContext().getString(R.string.subscription_status_canceled);
            case "expired":
                return getContext().getString(R.string.subscription_status_expired);
            default:
                return status;
        }
    }
}
