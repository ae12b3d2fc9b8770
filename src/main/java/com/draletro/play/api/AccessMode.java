/*
 * Defines a fixed set of three access mode constants for callers.
 */
package com.draletro.play.api;

public enum AccessMode {
    Local,
    Auth,
    Remote,
}
