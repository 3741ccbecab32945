/*
 * IOException subtype carrying only a message; catch it separately from other I/O failures.
 */
package com.telraren.eitvcloudapi.network.exceptions;

import java.io.IOException;

public class TooManyRequestsException extends IOException {

    public TooManyRequestsException(String message) {
        super(message);
    }
}
