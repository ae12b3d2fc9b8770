/*
 * Holds process-wide static references to the application and its application context, for code
 * that has no Context of its own.
 */
package com.telderex.base;

import android.app.Application;
import android.content.Context;

public class YiKeApp {

    private static Application sApp;
    public static Context sContext;

    public static void setApp(Application application) {
        sApp = application;
    }

    public static void setContext(Context context) {
        // Stores the application context rather than the one passed in.
        sContext = context.getApplicationContext();
    }

}
