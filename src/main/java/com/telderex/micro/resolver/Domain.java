/*
 * Immutable holder for a single host name string.
 */
package com.telderex.micro.resolver;

/**
 * A host name to resolve.
 */
public class Domain {
    public final String name;

    public Domain(String name) {
        this.name = name;
    }
}
