/*
 * A process-wide singleton that controls the floating ball: whether it may be shown, creating it,
 * posting show, hide and destroy work to the main thread, and a hide target view added directly to
 * the activity window. showFloatView is the entry point. It checks login, the canShowFloat flag
 * and the float config, then stores the context in mContext, records the screen size in public
 * statics and registers an accelerometer shake listener. When the hide target is removed while in
 * its triggered state, the ball is hidden and a confirm dialog opens; a later shake above the
 * threshold calls showFloatView again. The hide-target and sensor methods read mContext, so they
 * rely on showFloatView having run first.
 */
package com.lanrato.h5gamessdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQSensorFloatConformDialog;
import com.lanrato.h5gamessdk.view.SQWebviewDialog;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.ScreenUtils;

public class FloatViewManager {
    private static final String TAG = "FloatViewManager";

    /**
     * 摇一摇的灵敏度，阈值越小，灵敏度越高，反之
     */
    private static final int THRESHOLD_SENSOR_VELOCITY = 20;

    /**
     * The volatile field, together with the double-checked lock in getInstance, ensures only one
     * instance is created and that other threads see it fully built.
     */
    private static volatile FloatViewManager instance;
    private IFloat floatView;
    /**
     * These are overwritten on every showFloatView call that gets past the three checks, and they
     * stay 0 before that; TextTipsView reads screenWidth to place the tip when the ball is on the
     * right.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static SQWebviewDialog webviewDialog = null;

    /**
     * The hide target's window params are built once, here, and reused every time the target is
     * added.
     */
    private FloatViewManager() {
        initFloatLayoutParams();
    }

    private Context mContext;

    private WindowManager.LayoutParams floatLayoutParams;//right_hide:全局hide容器参数

    private boolean canShowFloat = true;

    private SensorManager sensorManager;
    private ShakeSensorListener shakeListener;//摇一摇

    private SQSensorFloatConformDialog sensorFloatConformDialog;


    /**
     * This is set true by the first reading over the threshold, so later sensor events are
     * ignored; only a triggered hideHideFloatView resets it, which arms a single shake-to-show per
     * hide.
     */
    private boolean isShake = false;//是否摇一摇

    /**
     * A listener is registered only when none exists, so repeated showFloatView calls add no
     * duplicates; destroyFloatView unregisters and nulls it so that the next call registers again.
     * This method needs mContext to be set already.
     */
    private void initSensor() {
        Logger.i("初始化sensor");
        if (sensorManager == null) {
            sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        }

        if (sensorManager != null) {
            if (shakeListener == null) {
                shakeListener = new ShakeSensorListener();
                sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
            }
        }
    }

    private void initFloatLayoutParams() {
        // A panel window that is not focusable and not touch-modal never takes input focus and
        // lets touches outside it reach the game; LAYOUT_NO_LIMITS lets it extend past the screen
        // edges.
        floatLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.RGBA_8888);

        // With BOTTOM gravity, y is measured upward from the bottom edge, so the target sits 200
        // px above the bottom, centered horizontally.
        floatLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        floatLayoutParams.x = 0;
        floatLayoutParams.y = 200;
    }

    public static FloatViewManager getInstance() {
        if (null == instance) {
            synchronized (FloatViewManager.class) {
                if (null == instance) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * The cast throws ClassCastException if initFloat stored some other IFloat implementation.
     */
    public FloatView getFloatView() {
        return (FloatView) floatView;
    }

    public void initFloat(IFloat floatInt) {
        floatView = floatInt;
    }

    public void updateWindow(WindowManager.LayoutParams params) {
        if (floatView == null) {
            Logger.printErrorLog(TAG, "isCanShowFloat NO, floatView is NULL,please init first!");
            return;
        }
        floatView.update(params.x, params.y, -1, -1);
    }

    /**
     * The count is written to FloatView's static field even when no view exists yet.
     */
    public void setTextTipVouchersCount(int vouchersCount) {
        FloatView.vouchersCount = vouchersCount;
        if (floatView != null) {
            //更新优惠券数量
            floatView.setTextTipVouchersCount(vouchersCount);
        }
    }

    /**
     * 更新floatView 充值状态
     */
    public void notifyUpdate() {
        if (floatView != null) {
            floatView.notifyUpdate();
        }
    }


    /**
     * The checks run in this order: login, the canShowFloat flag, the config, and then, after the
     * view has been created, whether the activity is running. A view built here can therefore
     * exist even when the last check returns early. The context is cast to Activity inside the
     * posted task, where any exception is logged rather than rethrown.
     */
    public void showFloatView(final Context context) {
        Logger.printLog(TAG, "FloatViewManager showFloatView");
        if (!UserInformation.getInstance().isLogin()) {
            Logger.printErrorLog(TAG, "Not Login, showFloatView FALSE");
            return;
        }

        if (!isCanShowFloat()) {
            Logger.printErrorLog(TAG, "isCanShowFloat NO, showFloatView FALSE");
            return;
        }

        // 初始化配置不支持显示悬浮球时不显示
        if (!InitConfigManager.getInstance().getFloatConfig().isShowFloat()) {
            Logger.printErrorLog(TAG, "initConfig isShowFloat NO, showFloatView FALSE");
            return;
        }

        mContext = context;

        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);

        // The view is reused across calls; only the posted task in destroyFloatView clears it.
        if (null == floatView) {
            floatView = new FloatView(context);                //初始化
        }

        if (!SDKUtil.isActivityRunning(context)) {
            Logger.printErrorLog(TAG, "Activity not running! showFloatView FALSE");
            return;
        }

        //如果没有显示则去初始化显示
        if (floatView.getFloatDialog() == null
                || !floatView.getFloatDialog().isShowing()) {
            initSensor();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        FloatViewManager.this.floatView.startFloatView((Activity) context);
                    } catch (Exception e) {
                        Logger.e("悬浮窗显示异常！");
                        e.printStackTrace();
                    }

                }
            });
        } else {
            Logger.printErrorLog(TAG, "floatDialog is showing, showFloatView FALSE");
        }
    }

    public void hideFloatView() {
        if (floatView != null && floatView.isShowing()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        FloatViewManager.this.floatView.hideView();
                    } catch (Exception e) {
                        Logger.e("悬浮窗隐藏异常！");
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Teardown of the view is posted and runs later, while the sensor is unregistered and window
     * cleanup happens immediately on the calling thread, so floatView stays non-null until the
     * posted task runs.
     */
    public void destroyFloatView() {
        Logger.i("FloatViewManager destroyFloatView");

        if (floatView != null) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        FloatViewManager.this.floatView.stopWatchDog();
                        FloatViewManager.this.floatView.hideView();
                        FloatViewManager.this.floatView = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (sensorManager != null && shakeListener != null) {
            sensorManager.unregisterListener(shakeListener);
            shakeListener = null;
        }
        clearWindowFloatView();
    }


    public boolean isCanShowFloat() {
        return canShowFloat;
    }

    public void setCanShowFloat(boolean canShowFloat) {
        this.canShowFloat = canShowFloat;
    }

    /**
     * isShowHideFloatView makes the hide target get added to the window only once per show;
     * isTriggerHide holds the state last passed in, which hideHideFloatView acts on.
     */
    boolean isShowHideFloatView = false;
    boolean isTriggerHide = false;

    /**
     * When mContext is not an Activity, nothing is added, but the icon is still updated.
     */
    public void showHideFloatView(View hideFloatView, boolean isHide) {
        Logger.i("showHideFloatView,isTriggerHide:" + isHide);
        if (hideFloatView == null)
            return;
        //增加到window显示
        if (mContext instanceof Activity && !isShowHideFloatView) {
            isShowHideFloatView = true;
            ((Activity) mContext).getWindowManager().addView(hideFloatView, floatLayoutParams);
        }

        updateHideFloatView(hideFloatView, isHide);
    }

    /**
     * The image is looked up by resource name and switched between its ready icon and its normal
     * icon.
     */
    public void updateHideFloatView(View hideFloatView, boolean isHide) {
        isTriggerHide = isHide;
        ImageView ivHide = hideFloatView.findViewById(ResourceMan.getResourceId(mContext, "img_sdk_float_hide"));
        ivHide.setImageResource(ResourceMan.getDrawableId(mContext, isHide ? "sq_h5_sdk_floatview_hide_ready" : "sq_h5_sdk_floatview_hide_normal"));
    }

    /**
     * This removes the target from the window. If the last state was triggered, it hides the ball,
     * re-arms shake detection and opens the confirm dialog. It returns that triggered state.
     */
    public boolean hideHideFloatView(View hideFloatView) {
        isShowHideFloatView = false;
        ((Activity) mContext).getWindowManager().removeView(hideFloatView);

        if (isTriggerHide) {
            hideFloatView();
            isShake = false;
            showSensorFloatConfirmDialog();
        }
        return isTriggerHide;
    }

    public void clearWindowFloatView() {
        if (mContext instanceof Activity) {
            try {
                ((Activity) mContext).getWindowManager().removeView(null);
            } catch (Exception e) {
                Logger.e("removeAllView from window fail!");
            }

        }
    }

    /**
     * The dialog is created lazily on first use and reused after that.
     */
    private void showSensorFloatConfirmDialog() {
        if (sensorFloatConformDialog == null) {
            sensorFloatConformDialog = new SQSensorFloatConformDialog(mContext);
        }
        sensorFloatConformDialog.show();
    }

    private class ShakeSensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (isShake) {
                return;
            }
            float[] values = event.values;
            // Accelerometer values are in m/s², and gravity alone gives about 9.8 on one axis at
            // rest, so any axis above 20 needs a jolt of roughly twice gravity.
            float x = Math.abs(values[0]);
            float y = Math.abs(values[1]);
            float z = Math.abs(values[2]);
            if (x > THRESHOLD_SENSOR_VELOCITY || y > THRESHOLD_SENSOR_VELOCITY || z > THRESHOLD_SENSOR_VELOCITY) {
                // The flag is set before showing, so events that arrive while the ball is being
                // shown cannot trigger it again.
                isShake = true;
                showFloatView(mContext);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // do nothing
        }
    }
}
