/*
 * CodedException fixed to code 1002, built with or without a message.
 */
package com.telderex.micro.error;

/**
 * 此为，带错误码的可以重试的异常。
 */
public class RetryableException extends CodedException {

    public RetryableException() {
        super(1002);
    }

    public RetryableException(String message) {
        super(1002, message);
    }
}
