/*
 * A single static flag shared across the process; it starts true and keeps whatever value was last
 * written.
 */
package com.draletro.core.datacenter.state;

/**
 * Whether the stream connection of the session succeeded. The flow reaches playing only after the
 * stream connected, which is when it is read.
 */
public class ConnectResult {
    public static boolean success = true;
}
