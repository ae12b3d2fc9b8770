/*
 * Eager singleton holding the listeners of a drag. updateMoveDistanceInfo stores the distance,
 * then notifyObserverAll or notifyObserverAllMoveUp hands that stored distance to every listener,
 * so the update must come first.
 */
package com.controller.input.virtualController.view;

import com.controller.input.virtualController.entity.DragEntity;

import java.util.ArrayList;
import java.util.List;

/** Moves every registered key of a group by the distance one of them was dragged. */
public class ObserverMoveManger {
    private static final ObserverMoveManger INSTANCE = new ObserverMoveManger();
    private final List<OnMoveDistanceListener> observers = new ArrayList<>();
    private int moveX;
    private int moveY;

    public static ObserverMoveManger getInsance() {
        return INSTANCE;
    }

    public synchronized void addObserver(DragEntity entity, OnMoveDistanceListener listener) {
        // Duplicates are allowed, and the list only shrinks through clearObserverAll.
        observers.add(listener);
    }

    public synchronized void updateMoveDistanceInfo(int x, int y) {
        moveX = x;
        moveY = y;
    }

    public synchronized void notifyObserverAll() {
        // A listener must not add or clear observers from its callback, because that would change
        // the list during iteration on the same thread.
        for (OnMoveDistanceListener listener : observers) {
            listener.onMove(moveX, moveY);
        }
    }

    public synchronized void notifyObserverAllMoveUp() {
        for (OnMoveDistanceListener listener : observers) {
            listener.onMoveUp(moveX, moveY);
        }
    }

    public synchronized void clearObserverAll() {
        observers.clear();
    }
}
