/*
 * Minimal wrapper carrying a single card token string, set at construction.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe;

public class StripeTokenResponse {

    public String token;

    public StripeTokenResponse(String token) {
        this.token = token;
    }

}
