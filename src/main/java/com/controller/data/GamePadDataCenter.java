/*
 * Process-wide holder of pad settings, reached through getInstance. Callers write the overlay size
 * with setViewGroupWidth and setViewGroupHeight first. ensureScaleSize then turns that size into
 * the horizontal, vertical and size factors that map reference-layout keys onto the screen. The
 * alpha, the visibility and keyboard flags and the plugin package name are plain values that
 * callers set and read with no checks. clear drops the shared instance, so the next getInstance
 * starts again from the defaults.
 */
package com.controller.data;

import android.content.Context;

/**
 * Shared state of the virtual gamepad: the overlay's size and its scale against the 1280x720
 * reference layout, the pad's alpha and the show / hide flags.
 */
public class GamePadDataCenter {
    private static final float REFERENCE_WIDTH = 1280f;
    private static final float REFERENCE_HEIGHT = 720f;
    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other threads
     * without locking on every read.
     */
    private static volatile GamePadDataCenter sInstance;

    private Context context;
    private int viewGroupWidth;
    private int viewGroupHeight;
    private float scaleHor = 1f;
    private float scaleVer = 1f;
    private float scaleSize = 1f;
    private int virtualAlpah = 70;
    private boolean hideController;
    private boolean isHideBeforeLoadingControl;
    private boolean showNameDesc;
    private boolean keyboardShow;
    private String pluginPacketName;

    public static GamePadDataCenter getInstance() {
        if (sInstance == null) {
            synchronized (GamePadDataCenter.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and entering the block.
                if (sInstance == null) {
                    sInstance = new GamePadDataCenter();
                }
            }
        }
        return sInstance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only the static reference is dropped: code still holding the old instance keeps its values,
     * while the next getInstance returns a new one with scales of 1 and alpha 70.
     */
    public void clear() {
        sInstance = null;
    }

    public int getViewGroupWidth() {
        return viewGroupWidth;
    }

    public void setViewGroupWidth(int viewGroupWidth) {
        this.viewGroupWidth = viewGroupWidth;
    }

    public int getViewGroupHeight() {
        return viewGroupHeight;
    }

    public void setViewGroupHeight(int viewGroupHeight) {
        this.viewGroupHeight = viewGroupHeight;
    }

    /** Scales the 1280x720 reference layout to the overlay; sizes follow the smaller factor. */
    public void ensureScaleSize() {
        // With a zero or negative side the previous factors stay, and those are 1 until a valid
        // size has been applied. For example, 2400x1080 gives scaleHor 1.875, scaleVer 1.5 and
        // scaleSize 1.5.
        if (viewGroupWidth > 0 && viewGroupHeight > 0) {
            scaleHor = viewGroupWidth / REFERENCE_WIDTH;
            scaleVer = viewGroupHeight / REFERENCE_HEIGHT;
            scaleSize = Math.min(scaleHor, scaleVer);
        }
    }

    public float getScaleHor() {
        return scaleHor;
    }

    public float getScaleVer() {
        return scaleVer;
    }

    public float getScaleSize() {
        return scaleSize;
    }

    public int getVirtualAlpah() {
        return virtualAlpah;
    }

    public void setVirtualAlpah(int virtualAlpah) {
        this.virtualAlpah = virtualAlpah;
    }

    public boolean isHideController() {
        return hideController;
    }

    public void setHideController(boolean hideController) {
        this.hideController = hideController;
    }

    public boolean isIsHideBeforeLoadingControl() {
        return isHideBeforeLoadingControl;
    }

    public void setIsHideBeforeLoadingControl(boolean hide) {
        this.isHideBeforeLoadingControl = hide;
    }

    public boolean isShowNameDesc() {
        return showNameDesc;
    }

    public void setShowNameDesc(boolean showNameDesc) {
        this.showNameDesc = showNameDesc;
    }

    public boolean isKeyboardShow() {
        return keyboardShow;
    }

    public void setKeyboardShow(boolean keyboardShow) {
        this.keyboardShow = keyboardShow;
    }

    public void setPluginPacketName(String pluginPacketName) {
        this.pluginPacketName = pluginPacketName;
    }

    public String getPacketName() {
        return pluginPacketName;
    }
}
