// Stand-in for the MobPush SDK (push service not served).
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T data);
}
