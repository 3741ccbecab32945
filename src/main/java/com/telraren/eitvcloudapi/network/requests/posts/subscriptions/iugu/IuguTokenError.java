/*
 * Shapes for decoding card tokenization errors: Error422 holds per-field message lists under
 * errors, and DefaultError holds errors as one string.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu;

import java.util.List;

public class IuguTokenError {

    public class Error422 {
        public Error422Items errors;
    }

    public class Error422Items {
        public List<String> number;
    }

    public class DefaultError {
        public String errors;
    }
}
