/*
 * IOException subtype carrying only a message, catchable apart from other I/O errors.
 */
package com.telraren.eitvcloudapi.network.exceptions;

import java.io.IOException;

public class NoConnectivityException extends IOException {

    public NoConnectivityException(String message) {
        super(message);
    }
}
