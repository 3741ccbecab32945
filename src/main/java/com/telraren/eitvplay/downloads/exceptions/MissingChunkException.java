/*
 * Checked exception for a download that lacks an expected chunk; it carries only a message.
 */
package com.telraren.eitvplay.downloads.exceptions;

public class MissingChunkException extends Exception {
    public MissingChunkException(String message) {
        super(message);
    }
}
