/*
 * Abstract base holding a success flag fixed at construction and read through isSucceed.
 */
package com.telraren.eitvcloudapi.network.responses;

public abstract class RequestResponse {

    private boolean succeed;

    public RequestResponse(final boolean succeed) {
        this.succeed = succeed;
    }

    public boolean isSucceed() {
        return succeed;
    }




}
