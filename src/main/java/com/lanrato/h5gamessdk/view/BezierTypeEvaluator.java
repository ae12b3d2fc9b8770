/*
 * Gives points along a quadratic Bézier curve that runs from the start point to the end point and
 * bends toward a fixed control point, for animating a PointF.
 */
package com.lanrato.h5gamessdk.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierTypeEvaluator implements TypeEvaluator<PointF> {
    private PointF mControllPoint;

    public BezierTypeEvaluator(PointF mControllPoint) {
        this.mControllPoint = mControllPoint;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        PointF pointF = new PointF();

        // At t = 0.5 the weights are 0.25, 0.5 and 0.25, so with start x 0, control x 100 and end
        // x 0 the result is 50.
        pointF.x = (1 - t) * (1 - t) * startValue.x + 2 * t * (1 - t) * mControllPoint.x + t * t * endValue.x;
        pointF.y = (1 - t) * (1 - t) * startValue.y + 2 * t * (1 - t) * mControllPoint.y + t * t * endValue.y;

        return pointF;
    }

}
