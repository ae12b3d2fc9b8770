/*
 * Declares the operations an audio decoder exposes: configure, start, feed, read samples, flush,
 * stop and release.
 */
package com.telderex.micro.audio;

public interface AudioDecoder {

    int readSamples(int attempts);

    void feed(byte[] data);

    void stop();

    void start();

    void flush();

    void configure(int audioParams);

    void release();

}
