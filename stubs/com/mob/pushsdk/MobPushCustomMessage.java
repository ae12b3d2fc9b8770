// Stand-in for the MobPush SDK (push service not served): a custom (silent) message.
package com.mob.pushsdk;

public class MobPushCustomMessage {
    public String content;
}
