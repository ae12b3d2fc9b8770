// Stand-in for the MobPush SDK (push service not served): keeps the registration id, tags and pending local notifications on the device; no server.
package com.mob.pushsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MobPush {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<MobPushReceiver> receivers = new ArrayList<>();
    private static final Set<String> tags = new LinkedHashSet<>();
    /**
     * Local notifications not yet shown, by id.
     */
    public static final Map<Integer, MobPushLocalNotification> localNotifications = new LinkedHashMap<>();
    private static boolean foregroundHidden;

    public static void addLocalNotification(MobPushLocalNotification notification) {
        // Only stored in the map; unlike MobPush, nothing here shows the notification at its
        // timestamp.
        localNotifications.put(notification.getNotificationId(), notification);
    }

    public static void removeLocalNotification(int id) {
        localNotifications.remove(id);
    }

    public static void clearLocalNotifications() {
        localNotifications.clear();
    }

    public static void getRegistrationId(final MobPushCallback<String> callback) {
        Context context = MobSDK.getContext();
        // The registration id is a random dashless UUID made and kept on the device, not one
        // issued by the MobPush service.
        String id = context.getSharedPreferences("mobpush_stand_in", Context.MODE_PRIVATE).getString("rid", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences("mobpush_stand_in", Context.MODE_PRIVATE).edit().putString("rid", id).apply();
        }
        final String rid = id;
        handler.post(new Runnable() {
            public void run() {
                callback.onCallback(rid);
            }
        });
    }

    public static void setAppForegroundHiddenNotification(boolean hidden) {
        foregroundHidden = hidden;
    }

    public static void addPushReceiver(MobPushReceiver receiver) {
        receivers.add(receiver);
    }

    public static void addTags(String[] newTags) {
        tags.addAll(Arrays.asList(newTags));
        notifyTags(newTags, 1);
    }

    public static void deleteTags(String[] oldTags) {
        tags.removeAll(Arrays.asList(oldTags));
        notifyTags(oldTags, 2);
    }

    public static void cleanTags() {
        String[] old = tags.toArray(new String[0]);
        tags.clear();
        notifyTags(old, 3);
    }

    public static String[] getTags() {
        return tags.toArray(new String[0]);
    }

    private static void notifyTags(final String[] changed, final int operation) {
        handler.post(new Runnable() {
            public void run() {
                for (MobPushReceiver receiver : new ArrayList<>(receivers)) {
                    // errorCode is always 0 here, since no server can refuse a tag change.
                    receiver.onTagsCallback(MobSDK.getContext(), changed, operation, 0);
                }
            }
        });
    }
}
