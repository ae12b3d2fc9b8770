/*
 * Adapts a SendListener to ResultCallback, reposting each result to the main-thread executor so
 * that the listener always runs on the main thread.
 */
package com.telderex.micro.message3;

import com.telderex.micro.model.ResultCallback;
import com.telderex.micro.util.AppExecutors2;
import com.telderex.sdk.SendListener;

public class MessengerCallback implements ResultCallback {

    private final SendListener listener;

    public MessengerCallback(SendListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean success, String reply) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // A null listener is allowed; the posted task then does nothing.
                if(listener != null) {
                    listener.onResult(success, reply);
                }
            }

        });
    }
}
