/*
 * Adds a global layout listener to the content view's first child. On each layout it compares the
 * bottom of the visible window frame with the root view's height. When more than a quarter of the
 * height is hidden, taken to mean the keyboard is up, the child's height is set to the visible
 * part. Otherwise the height returns to match_parent.
 */
package com.gamesdk.baselibs.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Resizes a full-screen activity's content when the soft keyboard shows, which adjustResize
 * does not do for full-screen windows.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        // Nothing is returned; the listener registered in the constructor keeps the instance
        // reachable.
        new AndroidBug5497Workaround(activity);
    }

    private final View childOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Last visible bottom handled; it starts at 0, so the first layout always runs the check.
     */
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        // With no child, nothing is registered and the instance does nothing.
        if (childOfContent == null) {
            frameLayoutParams = null;
            return;
        }
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // Bottom of the visible frame, which is the keyboard's top edge while the keyboard shows.
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious && frameLayoutParams != null) {
            int fullHeight = childOfContent.getRootView().getHeight();
            int heightDifference = fullHeight - usableHeightNow;
            // Example: a root of 2000 px and a visible bottom of 1200 give a difference of 800,
            // which is above 500, so the height becomes 1200. A bottom of 1900 gives 100 and
            // restores match_parent.
            if (heightDifference > fullHeight / 4) {
                frameLayoutParams.height = fullHeight - heightDifference;
            } else {
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            // Remembering the bottom skips relayout when layout runs without the visible area
            // moving, which also keeps requestLayout from looping.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
