/*
 * Stripe Card model extended with a publicKey field, which the constructor leaves null for the
 * caller to assign.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe;

import com.stripe.android.model.Card;

public class StripeCardData extends Card {
    public String publicKey;

    public StripeCardData(String number, Integer expMonth, Integer expYear, String cvc) {
        super(number, expMonth, expYear, cvc);
    }
}
