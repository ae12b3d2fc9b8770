/*
 * Checked exception carrying only a message, with no wrapped cause.
 */
package com.telderex.micro.exception;

/**
 * A patch list or patch file could not be fetched or verified.
 */
public class PatchException extends Exception {
    public PatchException(String message) {
        super(message);
    }
}
