/*
 * Arms and cancels the STREAM_STATUS timeout; when it expires, the stream status in DataCenter
 * core data is set to 1.
 */
package com.draletro.core.helper;

import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;

public class TimeoutHelper {
    public static void startStreamTimeout() {
        TimeoutManager.getInstance().register(TimeoutKey.STREAM_STATUS, TimeoutKey.STREAM_STATUS_EXPIRE, -1, new TimeoutListener() {

            @Override
            public void onTimeout(String key, long threshold) {
                DataCenter.getInstance().getCoreData().setStreamStatus(1);
            }
        });
    }

    /**
     * Removes the timer by the same key that startStreamTimeout registers.
     */
    public static void cancelStreamTimeout() {
        TimeoutManager.getInstance().unregister(TimeoutKey.STREAM_STATUS);
    }
}
