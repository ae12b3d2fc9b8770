/*
 * Reports whether the GrowingIO class is loadable and, only if it is, posts people-variable
 * updates to GrowingIO on the main-thread executor. The loadability result is worked out once and
 * cached for every later call.
 */
package com.telderex.micro.analytics;

import com.growingio.android.sdk.collection.GrowingIO;
import com.telderex.micro.util.AppExecutors2;

/**
 * Check Growing availability and do each method if it's available
 *
 */
public class GrowingWrapper {
    private static final int AVAILABLE = 1;
    private static final int UNAVAILABLE = 2;
    private static final int INVALID = 0;
    /**
     * Holds INVALID until the first isGrowingAvailable call, then AVAILABLE or UNAVAILABLE for the
     * rest of the process. It is public, so outside writes change later results.
     */
    public static int growingAvailability = INVALID;

    public static void setPeopleVariable(final String key, final String value) {
        if (isGrowingAvailable()) {
            AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    GrowingIO.getInstance().setPeopleVariable(key, value);
                }
            });
        }
    }

    public static boolean isGrowingAvailable() {
        if (growingAvailability == INVALID) {
            Class clazz;
            try {
                // Loading by name means an absent SDK raises ClassNotFoundException here, which is
                // caught, instead of an error at link time.
                clazz = Class.forName("com.growingio.android.sdk.collection.GrowingIO");
            } catch (ClassNotFoundException e) {
                clazz = null;
            }
            // A failed lookup leaves clazz null, which maps to UNAVAILABLE.
            growingAvailability = clazz != null ? AVAILABLE : UNAVAILABLE;
        }
        return growingAvailability == AVAILABLE;
    }

}
