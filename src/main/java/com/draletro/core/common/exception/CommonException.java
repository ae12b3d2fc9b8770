/*
 * Checked exception type that carries an optional detail message.
 */
package com.draletro.core.common.exception;

public class CommonException extends Exception {
    public CommonException() {
    }

    public CommonException(String detailMessage) {
        super(detailMessage);
    }
}
