// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

import android.content.Context;

/**
 * Holds the application context for the engine.
 */
public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application context cannot be null");
        }
        applicationContext = context.getApplicationContext();
    }
}
