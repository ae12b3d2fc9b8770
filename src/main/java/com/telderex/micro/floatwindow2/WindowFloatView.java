/*
 * Wraps one window-manager window: layout params built in the constructor, a content view, and x/y
 * fields that mirror the params' position so callers can read it directly. Setters used before the
 * window is added only edit the params. updatePosition pushes changes to a live window and does
 * nothing once removed is set.
 */
package com.telderex.micro.floatwindow2;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class WindowFloatView extends FloatView {

    public View view;
    public boolean removed = false;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    /**
     * Kept equal to layoutParams.x and y by both position setters; the controller's drag and snap
     * math reads these fields.
     */
    public int x;
    public int y;

    public WindowFloatView(Context context, FloatClickListener listener) {
        // 实例化windowManager
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 实例化LayoutParams
        layoutParams = new WindowManager.LayoutParams();
        // 设置位图的格式
        layoutParams.format = PixelFormat.RGBA_8888;
        // 全屏、不受屏幕边界限制、不获取焦点，view以外的触摸可穿透
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Zero means no window-manager animation when this window appears or disappears.
        layoutParams.windowAnimations = 0;
        // The cutout mode field exists from API 28; short-edges lets the window lay out into a
        // cutout on the short screen edges.
        if (Build.VERSION.SDK_INT >= 28) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    @Override
    public void setSize(int width, int height) {
        layoutParams.width = width;
        layoutParams.height = height;
    }

    @Override
    public void setGravityPosition(int gravity, int x, int y) {
        // Only edits the params; the change applies when the window is next added or updated.
        layoutParams.gravity = gravity;
        this.x = x;
        layoutParams.x = x;
        this.y = y;
        layoutParams.y = y;
    }

    @Override
    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void updatePosition(int x, int y) {
        // Skips a window the manager no longer holds, for example when a snap animation is still
        // updating after hide.
        if (removed) {
            return;
        }
        this.x = x;
        layoutParams.x = x;
        this.y = y;
        layoutParams.y = y;
        windowManager.updateViewLayout(view, layoutParams);
    }
}
