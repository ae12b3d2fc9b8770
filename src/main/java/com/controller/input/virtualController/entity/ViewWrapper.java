/*
 * Getter and setter pairs named trueWidth, trueHeight, trueLeft and trueTop read and write the
 * view's layout params directly, so an animator can tween a key's size and margins.
 */
package com.controller.input.virtualController.entity;

import android.view.View;
import android.view.ViewGroup;

/** Exposes a key's size and place as properties that an ObjectAnimator can drive. */
public class ViewWrapper {
    private final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    public int getTrueWidth() {
        return view.getLayoutParams().width;
    }

    public void setTrueWidth(int width) {
        view.getLayoutParams().width = width;
        // Changing the params alone does not run layout again; requestLayout makes the new value
        // take effect.
        view.requestLayout();
    }

    public int getTrueHeight() {
        return view.getLayoutParams().height;
    }

    public void setTrueHeight(int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    public int getTrueLeft() {
        // The params must be MarginLayoutParams, as the RelativeLayout.LayoutParams set by
        // VirtualControllerNew.addElement are; any other type throws ClassCastException.
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin;
    }

    public void setTrueLeft(int left) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin = left;
        view.requestLayout();
    }

    public int getTrueTop() {
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
    }

    public void setTrueTop(int top) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = top;
        view.requestLayout();
    }
}
