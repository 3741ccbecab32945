/*
 * Request body that holds a password inside a nested Subscription object, which the constructor
 * builds from the given value.
 */
package com.telraren.eitvcloudapi.network.requests.deletes;

public class DeleteSubscriptionData {
    Subscription subscription;

    public DeleteSubscriptionData(String password) {
        this.subscription = new Subscription(password);
    }

    public class Subscription {
        String password;

        public Subscription(String password){
            this.password = password;
        }

    }
}
