/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * handler, so it can chain to it and later put it back. For each uncaught exception it logs the
 * message. When any stack frame's class name contains one of the listed package prefixes, it sends
 * a report through ExceptionReporter. It then hands the exception on to the saved handler.
 */
package com.draletro.core.exception;

import android.content.Context;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    private static boolean isLightException(Throwable ex) {
        StackTraceElement[] elements = ex.getStackTrace();
        if (elements != null && elements.length > 0) {
            for (int i = 0; i < elements.length; i++) {
                String className = elements[i].getClassName();
                if (className.contains("com.draletro")
                        || className.contains("com.cloudgame.lpmessage")
                        || className.contains("io.welvilio")
                        || className.contains("io.vrtc")) {
                    return true;
                }
            }
        }

        return false;
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    public void restoreDefaultHandler() {
        if (defaultHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            defaultHandler = null;
        }
    }

    public void install(Context context) {
        context.getApplicationContext();
        // The null check turns a second install into a no-op, so the saved handler is never
        // overwritten with this one.
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {

        VIULogger.water(Log.DEBUG, "LightCrashHandler", "exception:" + ex.getMessage());

        if (isLightException(ex)) {
            ExceptionReporter.getInstance().reportException(t, ex);
        }


        // This runs only after the report has finished or its 500 ms wait has run out; with no
        // saved handler, the exception stops here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, ex);
        }
    }

}
