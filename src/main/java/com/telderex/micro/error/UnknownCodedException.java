/*
 * Unchecked exception that adds no code, fields or constructors.
 */
package com.telderex.micro.error;

public class UnknownCodedException extends RuntimeException {
}
