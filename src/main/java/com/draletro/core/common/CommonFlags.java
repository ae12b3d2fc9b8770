/*
 * Global static switches that both start false; DebugLog reads debugEnabled.
 */
package com.draletro.core.common;

/**
 * Debug switches the host sets through debug_set.
 */
public class CommonFlags {
    public static boolean debugEnabled = false;
    public static boolean traceEnabled = false;
}
