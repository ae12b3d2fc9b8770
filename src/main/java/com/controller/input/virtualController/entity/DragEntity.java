/*
 * Immutable holder of one view type, passed with each observer to ObserverMoveManger.addObserver.
 */
package com.controller.input.virtualController.entity;

/** The key kind under which a view follows a drag of its group. */
public class DragEntity {
    public final int viewType;

    public DragEntity(int viewType) {
        this.viewType = viewType;
    }
}
