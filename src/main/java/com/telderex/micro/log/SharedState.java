/*
 * Exposes one ObjectRegistry through a non-final static field, created when the class loads.
 */
package com.telderex.micro.log;

public final class SharedState {
    public static ObjectRegistry registry = new ObjectRegistry();
}
