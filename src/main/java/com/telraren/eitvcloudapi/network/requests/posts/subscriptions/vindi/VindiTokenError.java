/*
 * Error body for card tokenization, decoded as a list of entries that each name a parameter and a
 * message.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi;

import java.util.List;

public class VindiTokenError {
    public List<DefaultError> errors;

    public class DefaultError {
        public String id;
        public String parameter;
        public String message;
    }
}
