/*
 * Mutable 2D point of two floats, starting at (0, 0); getMagnitude gives its length, so (3, 4)
 * gives 5.
 */
package com.draletro.play.utils;

/**
 * A 2D vector, used for stick positions.
 */
public class Vector2 {
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getMagnitude() {
        return (float) Math.sqrt(x * x + y * y);
    }
}
