/*
 * Once an InterceptView's animator ends, removes all its update and lifecycle listeners and nulls
 * the field, so the view no longer holds the finished animator or its callbacks.
 */
package com.telderex.micro.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.telderex.micro.window.InterceptView;

public class AnimatorCleanupListener extends AnimatorListenerAdapter {
    public final InterceptView interceptView;

    public AnimatorCleanupListener(InterceptView interceptView) {
        this.interceptView = interceptView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        interceptView.animator.removeAllUpdateListeners();
        interceptView.animator.removeAllListeners();
        interceptView.animator = null;
    }
}
