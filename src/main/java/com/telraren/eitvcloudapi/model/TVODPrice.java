/*
 * Holds one price option read by Gson, including a nested PaymentGateway object. It implements
 * Serializable for Java serialization. equals and hashCode share the same six fields.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class TVODPrice implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("tvod_type")
    public String tvod_type;
    @SerializedName("price")
    public double price;
    @SerializedName("duration")
    public int duration;
    @SerializedName("payment_gateway")
    public PaymentGateway payment_gateway;
    @SerializedName("coupon")
    public boolean coupon;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TVODPrice tvodPrice = (TVODPrice) o;

        // Double.compare is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0. This
        // matches the bit-based hash below.
        if (Double.compare(tvodPrice.price, price) != 0) return false;
        if (duration != tvodPrice.duration) return false;
        if (coupon != tvodPrice.coupon) return false;
        if (id != null ? !id.equals(tvodPrice.id) : tvodPrice.id != null) return false;
        if (name != null ? !name.equals(tvodPrice.name) : tvodPrice.name != null) return false;
        // payment_gateway is not compared, so prices that differ only in gateway are equal.
        // hashCode leaves it out too.
        return tvod_type != null ? tvod_type.equals(tvodPrice.tvod_type) : tvodPrice.tvod_type == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (tvod_type != null ? tvod_type.hashCode() : 0);
        // The 64-bit pattern of price is folded into an int by XORing its high and low halves. For
        // example, the bits 0x0000000100000002 give 1 ^ 2 = 3.
        temp = Double.doubleToLongBits(price);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + duration;
        // coupon contributes 1 when true and 0 when false.
        result = 31 * result + (coupon ? 1 : 0);
        return result;
    }
}
