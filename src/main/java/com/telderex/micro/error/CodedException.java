/*
 * Checked exception carrying a public int error code, built from the code alone, with a message,
 * or with a cause.
 */
package com.telderex.micro.error;

/**
 * 此为，带错误码的异常
 */
public class CodedException extends Exception {
    public int code;

    public CodedException(int code) {
        this.code = code;
    }

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CodedException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }
}
