/*
 * Hands out the JDK's standard Base64 encoder.
 */
package com.telderex.micro.tools;

/**
 * Standard (RFC 4648) Base64, as java.util.Base64.
 */
public class Base64 {
    public static java.util.Base64.Encoder getEncoder() {
        return java.util.Base64.getEncoder();
    }
}
