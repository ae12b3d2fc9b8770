/*
 * Unchecked exception with a public int code that is 0 when no code is given.
 */
package com.telderex.micro.error;

/**
 * 此为，带错误码的运行时异常
 */
public class CodedRuntimeException extends RuntimeException {
    public int code;

    public CodedRuntimeException() {
        code = 0;
    }

    public CodedRuntimeException(int code) {
        this.code = code;
    }
}
