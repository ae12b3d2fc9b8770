/*
 * A single no-argument callback that signals loading ended and carries no result.
 */
package com.controller.listener;

/** Told when the pad's layout has been loaded (from the server, a saved file or the assets). */
public interface OnGamePadFinishListener {
    void onFinish();
}
