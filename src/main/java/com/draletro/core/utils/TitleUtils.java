package com.draletro.core.utils;

/**
 * The title of the game running in the allocated resource, kept for the session's views.
 */
public class TitleUtils {
    private static volatile String title = "";

    public static void setTitle(String value) {
        title = value == null ? "" : value;
    }

    public static String getTitle() {
        return title;
    }
}
