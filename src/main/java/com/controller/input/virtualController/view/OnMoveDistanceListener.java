/*
 * ObserverMoveManger calls onMove from notifyObserverAll and onMoveUp from
 * notifyObserverAllMoveUp, each with its stored distance.
 */
package com.controller.input.virtualController.view;

/** A key that follows the drag of its group (the direction keys, the left stick) in edit mode. */
public interface OnMoveDistanceListener {
    void onMove(int desX, int desY);

    void onMoveUp(int desX, int desY);
}
