/*
 * Holds a public, initially empty ArrayList of arbitrary objects; ArrayList is not synchronized,
 * so use from several threads needs outside locking.
 */
package com.telderex.micro.log;

import java.util.ArrayList;
import java.util.List;

public class ObjectRegistry {
    public final List<Object> items;

    public ObjectRegistry() {
        new ThreadLocal<>();
        items = new ArrayList<>();
    }
}
