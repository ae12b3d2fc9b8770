// Stand-in for the MobPush SDK (push service not served): a local notification to show at a time.
package com.mob.pushsdk;

public class MobPushLocalNotification {
    private String title;
    private String content;
    private int notificationId;
    private long timestamp;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
