/*
 * Callback that AppConfigLoader invokes after it stores the loaded config.
 */
package com.telderex.micro.gamelaunch;

public interface LoadCallback {
    void onLoaded();
}
