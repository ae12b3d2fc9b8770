/*
 * Holds a copied list of dial points and a cursor into it, and makes AreaPingHelper probe only the
 * point under the cursor. startPing replaces the list and rewinds the cursor, and resume advances
 * it. Once the cursor passes the end, the helper is stopped and getResult returns null. Every
 * public method locks the manager, so the list and the cursor always change together.
 */
package com.draletro.play.areaping;

import com.draletro.core.datacenter.entity.DialPointEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the dial points of the quality report one after another: the current point is measured
 * until resume() moves on to the next one.
 */
public class AreaPingManager {
    private static AreaPingManager instance;
    private final List<DialPointEntity.BodyBean.DialPoint> points = new ArrayList<>();
    private int index;

    public static synchronized AreaPingManager getInstance() {
        if (instance == null) {
            instance = new AreaPingManager();
        }
        return instance;
    }

    public synchronized void startPing(List<DialPointEntity.BodyBean.DialPoint> dialPoints) {
        // The points are copied, so later changes to the caller's list do not affect the walk;
        // null means there are no points.
        points.clear();
        if (dialPoints != null) {
            points.addAll(dialPoints);
        }
        index = 0;
        pingCurrent();
    }

    /**
     * Measures the current point again, e.g. when play starts after the points were given.
     */
    public synchronized void start() {
        pingCurrent();
    }

    /**
     * Moves on to the next point.
     */
    public synchronized void resume() {
        // The cursor may move past the end; further calls keep increasing it but only stop the
        // helper.
        index++;
        pingCurrent();
    }

    public synchronized void stop() {
        AreaPingHelper.getInstance().stop();
    }

    /**
     * The point being measured, or null when all are done or none were given.
     */
    public synchronized AreaPingResult getResult() {
        // Returns a new wrapper on each call around the same point object.
        return index < points.size() ? new AreaPingResult(points.get(index)) : null;
    }

    private void pingCurrent() {
        if (index < points.size()) {
            DialPointEntity.BodyBean.DialPoint point = points.get(index);
            AreaPingHelper.getInstance().start(point.getIp(), point.getPort());
        } else {
            AreaPingHelper.getInstance().stop();
        }
    }
}
