/*
 * A plain holder of the server's result code and message. The no-argument constructor leaves the
 * code at 0, which is neither pass nor fail, and the message null.
 */
package com.cynono.face.recognition.network;

/**
 * The server's verdict on a face verification: code 1 passed, 101 failed, other codes retry.
 */
public class RecognitionResult {
    private int code;
    private String message;

    public RecognitionResult() {
    }

    public RecognitionResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
