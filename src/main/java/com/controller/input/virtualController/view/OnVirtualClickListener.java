/*
 * VirtualControllerNew.notifyMouseKeyClicked calls it with the command and an action of 0.
 */
package com.controller.input.virtualController.view;

/** Told when a mouse-mode button (ids 100, 101, 102) of the pad is clicked. */
public interface OnVirtualClickListener {
    void onClicked(int btn, int action);
}
