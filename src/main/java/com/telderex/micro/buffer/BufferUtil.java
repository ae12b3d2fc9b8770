/*
 * Produces a new zero-capacity heap ByteBuffer on each call.
 */
package com.telderex.micro.buffer;

import java.nio.ByteBuffer;

public class BufferUtil {

    public static ByteBuffer allocateEmpty() {
        return ByteBuffer.allocate(0);
    }

}
