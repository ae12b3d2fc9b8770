/*
 * Attached by startAnimation to each release animation. On end or cancel it strips the animator's
 * listeners and nulls the controller's animator field, so the next gesture starts with a new
 * animator.
 */
package com.telderex.micro.floatwindow2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class FloatAnimatorListener extends AnimatorListenerAdapter {
    public final FloatMenuController controller;

    public FloatAnimatorListener(FloatMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        controller.animator.removeAllUpdateListeners();
        controller.animator.removeAllListeners();
        controller.animator = null;
    }
}
