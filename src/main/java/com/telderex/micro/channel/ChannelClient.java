/*
 * Keeps one process-wide client around a GameDataReceiver. getInstance creates it lazily with
 * double-checked locking, and open makes the same call. close and release only reset the
 * receiver's listening flag and clear its two pending collections. They never drop the instance,
 * so a later open returns the same object and the same receiver.
 */
package com.telderex.micro.channel;

import android.content.Context;

import com.telderex.micro.message2.GameDataReceiver;

/**
 * The client side of the game data channel: one receiver per process that listens for game
 * data, acknowledges requests and matches acknowledgements to the messages sent.
 */
public class ChannelClient {

    /**
     * volatile, so a thread that sees a non-null value in the unlocked check also sees a fully
     * built client.
     */
    private static volatile ChannelClient sInstance;

    public final GameDataReceiver receiver = new GameDataReceiver();

    /**
     * @param context unused, kept for the callers' form
     * @param tag unused, kept for the callers' form
     */
    public static ChannelClient getInstance(Context context, Object tag) {
        if (sInstance == null) {
            synchronized (ChannelClient.class) {
                if (sInstance == null) {
                    sInstance = new ChannelClient();
                }
            }
        }
        return sInstance;
    }

    /** The shared client, to be closed when the stream stops. */
    public static ChannelClient open(Context context, String name) {
        return getInstance(context, name);
    }

    /** Same as {@link #release()}. */
    public void close() {
        release();
    }

    /**
     * Stops listening and drops the messages still waiting for an acknowledgement; the next send
     * starts listening again.
     */
    public void release() {
        receiver.listening.set(false);
        receiver.pendingRequests.clear();
        receiver.pendingCallbacks.clear();
    }
}
