/*
 * Throwable carrying a public int code set at construction, with no message.
 */
package com.telderex.micro.error;

public class CodedError extends Throwable {
    public int code;
    public CodedError(int code) {
        this.code = code;
    }
}
