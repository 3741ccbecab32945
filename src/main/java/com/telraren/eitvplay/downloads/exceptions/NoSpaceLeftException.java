/*
 * Checked exception for a download that runs out of storage space; it carries only a message.
 */
package com.telraren.eitvplay.downloads.exceptions;

public class NoSpaceLeftException extends Exception {
    public NoSpaceLeftException(String message) {
        super(message);
    }
}
