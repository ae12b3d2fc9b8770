// Stand-in for the MobPush SDK (push service not served): a notification message.
package com.mob.pushsdk;

public class MobPushNotifyMessage {
    public String title;
    public String content;
}
