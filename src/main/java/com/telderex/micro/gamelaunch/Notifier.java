package com.telderex.micro.gamelaunch;

/**
 * Empty interface; no members are declared.
 */
public interface Notifier {
}
