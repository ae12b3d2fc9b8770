/*
 * CodedException fixed to code 1009 that always takes a message.
 */
package com.telderex.micro.error;

/**
 * 此为，带错误码的、磁盘满的异常
 */
public class StorageFullException extends CodedException {
    public StorageFullException(String message) {
        super(1009, message);
    }
}
