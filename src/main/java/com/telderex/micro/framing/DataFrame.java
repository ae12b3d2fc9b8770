/*
 * Mutable frame holding three reserved-bit flags, all false until set.
 */
package com.telderex.micro.framing;

/**
 * A data frame with its three reserved bits, which only a negotiated extension may set.
 */
public class DataFrame implements Frame {
    public boolean rsv1;
    public boolean rsv2;
    public boolean rsv3;
}
