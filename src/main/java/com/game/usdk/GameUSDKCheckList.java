/*
 * Global debug and sandbox flags plus the SDK version string.
 */
package com.game.usdk;

public class GameUSDKCheckList {

    public static boolean isDebug = true;
    public static boolean isSandbox;
    public static final String SDK_VERSION = "3.14.3";
}
