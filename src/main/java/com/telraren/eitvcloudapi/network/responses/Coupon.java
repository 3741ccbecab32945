/*
 * Gson-bound coupon record whose equality and hash cover all four fields, so two separately
 * decoded coupons compare equal when every value matches.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

public class Coupon {
    @SerializedName("id")
    public String id;

    @SerializedName("code")
    public String code;

    @SerializedName("description")
    public String description;

    @SerializedName("months")
    public int months;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Coupon coupon = (Coupon) o;

        if (months != coupon.months) return false;
        // Null-aware check: two null ids match, but a null id against a non-null one does not.
        if (id != null ? !id.equals(coupon.id) : coupon.id != null) return false;
        if (code != null ? !code.equals(coupon.code) : coupon.code != null) return false;
        return description != null ? description.equals(coupon.description) : coupon.description == null;

    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, using the usual multiplier of 31; a null
        // field contributes 0, so equal coupons always hash alike.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + months;
        return result;
    }
}
