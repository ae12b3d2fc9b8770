/*
 * Declares what FloatViewManager calls on the float ball: start it on an activity, move and resize
 * it, badge a vouchers count, hide it, and stop its watchdog.
 */
package com.lanrato.h5gamessdk.floatview;

import android.app.Activity;

/**
 * The float ball as FloatViewManager drives it.
 */
public interface IFloat {

    void update(int x, int y, int w, int h);

    void setTextTipVouchersCount(int vouchersCount);

    void notifyUpdate();

    FloatDialog getFloatDialog();

    void startFloatView(Activity activity);

    boolean isShowing();

    void hideView();

    void stopWatchDog();
}
