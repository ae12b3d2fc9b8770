/*
 * Returns its argument unchanged, or throws a message-less NullPointerException when it is null.
 */
package com.telderex.micro.log;

public final class Preconditions {

    @SuppressWarnings("ConstantConditions")
    public static <T> T requireNonNull(T object) {
        if (object != null) {
            return object;
        } else {
            throw new NullPointerException();
        }
    }
}
