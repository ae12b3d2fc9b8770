package com.telderex.micro.framing;

/**
 * A websocket frame handed to an extension.
 */
public interface Frame {
}
