/*
 * Runnable that stores a flow ID and, when run, sets it as the GrowingIO people variable "flowid".
 */
package com.telderex.micro.analytics;

import com.growingio.android.sdk.collection.GrowingIO;

public class SetFlowIdTask implements Runnable {

    public final String flowId;

    public SetFlowIdTask(String flowId) {
        this.flowId = flowId;
    }

    @Override
    public void run() {
        GrowingIO.getInstance().setPeopleVariable("flowid", flowId);
    }
}
