/*
 * Runnable that keeps a user ID and, when run, passes it to GrowingIO's setUserId.
 */
package com.telderex.micro.analytics;

import com.growingio.android.sdk.collection.GrowingIO;

public class SetUserIdTask implements Runnable {
    public final String userId;

    public SetUserIdTask(String userId) {
        this.userId = userId;
    }

    @Override
    public void run() {
        GrowingIO.getInstance().setUserId(userId);
    }
}
