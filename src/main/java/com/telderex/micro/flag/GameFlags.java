package com.telderex.micro.flag;

/**
 * Process-wide switches of the game screen.
 */
public class GameFlags {
    /** Off for apps that do not use these game features. */
    public static boolean enabled = true;
    /** Whether to tell the user that the download goes on over WiFi. */
    public static boolean showWifiJoinTips;
}
