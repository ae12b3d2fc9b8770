/*
 * Resolves style, layout and view ids by name through getIdentifier in the app's own package; an
 * unknown name gives 0, which callers must check before using it.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

/**
 * Looks resources up by name in the application's package.
 */
public class ResUtil {

    public static int style(Context context, String name) {
        return id(context, name, "style");
    }

    public static int layout(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int view(Context context, String name) {
        return id(context, name, "id");
    }

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
