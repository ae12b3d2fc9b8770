/*
 * A single-method receiver that accepts blocks of audio bytes through submit.
 */
package com.telderex.micro.audio;

public interface AudioSink {
    void submit(byte[] bytes);
}
