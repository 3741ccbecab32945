/*
 * Request body for redeeming a code; it wraps the code in a nested coupon object, so the code is
 * serialized as coupon.code.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

public class AccessCodeData {
    public Data coupon;

    public AccessCodeData(String code) {
        coupon = new Data(code);
    }

    public class Data {
        public String code;

        public Data(String code) {
            this.code = code;
        }
    }
}
