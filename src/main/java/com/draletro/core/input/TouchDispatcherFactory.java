/*
 * Builds the touch handler for the current stream mode. Mode 2 from TimeoutHelper gives a
 * MobileGameTouchDispatcher bound to the context. Any other mode gives null, which callers must
 * handle.
 */
package com.draletro.core.input;

import android.content.Context;

import com.draletro.core.api.TimeoutHelper;
import com.draletro.play.mobile.MobileGameTouchDispatcher;

/**
 * description：其他类型应用的TouchInput
 *
 */
public class TouchDispatcherFactory {
    public static TouchInput create(Context context) {
        TouchInput touchInput = null;
        int streamMode = TimeoutHelper.getStreamMode();
        if (streamMode == 2) {
            touchInput = new MobileGameTouchDispatcher(context);
        } else {
            touchInput = null;
        }
        return touchInput;
    }
}
