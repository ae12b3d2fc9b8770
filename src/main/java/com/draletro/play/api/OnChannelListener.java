/*
 * Host-side callbacks for view changes: orientation, full screen, layout bounds, scale and pivot,
 * control allocate and release, input device changes, and touch or keyboard layouts.
 */
package com.draletro.play.api;

public interface OnChannelListener {
    void notifyLayoutChanged(boolean isLandscape);

    void onFullScreen(boolean isFullScreen);

    void showTouchLayout();

    void allocateControlSuccess();

    void releaseControlSuccess();

    void onDeviceInput();

    void onDeviceAllRemove();

    void layout(int left, int top, int right, int bottom);

    void setScale(float scale);

    void setPivot(float pivotX, float pivotY);

    void showOrHideTvKeyBoard();
}
