/*
 * Resolves resource ids at run time from a name and a type string, asking the app's Resources for
 * an identifier in the app's own package. Each public getter only fixes the type: "id", "string",
 * "layout" and so on.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so SDK code needs no R class.
 * Returns 0 when the name is unknown.
 */
public class ResourceMan {

    private static int getId(Context context, String name, String type) {
        // A null context or name gives 0, the same value getIdentifier returns for an unknown
        // name, so callers only ever need to check for 0.
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getDimenId(Context context, String name) {
        return getId(context, name, "dimen");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getArrayId(Context context, String name) {
        return getId(context, name, "array");
    }
}
