/*
 * CodedException fixed to code 1002 that always takes a message.
 */
package com.telderex.micro.error;

/**
 * 此为，带错误码（1002）的异常
 */
public class ExtensionException extends CodedException {
    public ExtensionException(String message) {
        super(1002, message);
    }
}
