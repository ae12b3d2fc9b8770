/*
 * Lazily creates one shared manager that holds the application context and a weak reference to the
 * current floating game window. GameFloatWindow.hide sets that field to null when it points at the
 * window being hidden.
 */
package com.telderex.micro.floatwindow;

import android.content.Context;

import java.lang.ref.WeakReference;

public class FloatWindowManager {

    public static FloatWindowManager instance;
    public Context context;
    public WeakReference<GameFloatWindow> floatWindow;

    public static synchronized FloatWindowManager getInstance(Context context) {
        if (FloatWindowManager.instance == null) {
            FloatWindowManager.instance = new FloatWindowManager(context);
        }
        return FloatWindowManager.instance;
    }

    public FloatWindowManager(Context context) {
        this.context = context.getApplicationContext();
    }

}
