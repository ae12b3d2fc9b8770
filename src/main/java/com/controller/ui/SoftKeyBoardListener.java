/*
 * Detects the soft keyboard by checking the visible frame height of the activity's decor view
 * after each global layout. A drop of more than 200 px reports a show and a rise of more than 200
 * px reports a hide, each with the difference, and GamePadDataCenter records which one happened.
 * mActualHeight and isRotate are static and shared by every instance. clear resets them, and
 * refreshHeight reloads the height and makes the next layout only take a new baseline. Each
 * setListener call creates a new instance with its own layout callback, and none is removed here.
 */
package com.controller.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.controller.data.GamePadDataCenter;
import com.controller.utils.SyUtils;
import com.draletro.core.api.APIFactory;

/**
 * 监听键盘的变化
 */
public class SoftKeyBoardListener {
    /**
     * Baseline visible height; 0 means nothing has been measured yet.
     */
    public int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;
    private View rootView;
    private static int mActualHeight;
    private static boolean isRotate = false;

    public SoftKeyBoardListener(Activity activity) {
        //获取最顶层View
        rootView = activity.getWindow().getDecorView();
        //设置软键盘弹出
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取当前所在界面的rootView的尺寸
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                //获取当前rootView可视区域的高度（可视区域会随着键盘的弹出而变化）
                int visibleHeight = r.height();
                // The first layout, or the first after refreshHeight, only records a baseline and
                // reports nothing.
                if (rootViewVisibleHeight == 0 || isRotate) {
                    rootViewVisibleHeight = visibleHeight;
                    isRotate = false;
                    return;
                } else if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }

                //设置最大允许的键盘弹出高度
                if (visibleHeight - mActualHeight > 200) {
                    return;
                }

                APIFactory.getIGamePadBridgeService().waterLog("InputTextDialog", "rootViewVisibleHeight " + rootViewVisibleHeight + ",visibleHeight:" + visibleHeight);
                //根据两次高度的不同判断键盘的弹出和关闭
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                        // The shared flag changes only when a listener is attached.
                        GamePadDataCenter.getInstance().setKeyboardShow(true);
                    }
                    rootViewVisibleHeight = visibleHeight;
                } else if (visibleHeight - rootViewVisibleHeight > 200) {
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                        GamePadDataCenter.getInstance().setKeyboardShow(false);
                    }
                    // After a hide, the baseline returns to the actual height rather than the
                    // measured height.
                    rootViewVisibleHeight = mActualHeight;
                }

            }
        });
    }

    /**
     * Zeroes the shared height and rotation flag; InputText calls this just before setListener
     * sets a new height.
     */
    public static void clear() {
        isRotate = false;
        mActualHeight = 0;
    }

    public static void refreshHeight() {
        setActualHeight(SyUtils.getResolutionHeight(APIFactory.getIGamePadBridgeService().getContext()));
        // Makes the next layout take a new baseline instead of comparing against a height from the
        // old orientation.
        isRotate = true;
    }

    private static void setActualHeight(int mActualHeight) {
        APIFactory.getIGamePadBridgeService().waterLog("InputTextDialog", "setActualHeight: " + mActualHeight);
        SoftKeyBoardListener.mActualHeight = mActualHeight;
    }

    /**
     * 设置键盘监听
     *
     * @param activity
     */
    public static void setListener(Activity activity, int actualHeight, OnSoftKeyBoardChangeListener listener) {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        // The actual height is static, so this call changes it for every existing instance as
        // well.
        setActualHeight(actualHeight); // 实际测量高度
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(listener);
    }

    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        /**
         * 键盘显示
         *
         * @param height
         */
        void keyBoardShow(int height);

        /**
         * 键盘隐藏
         *
         * @param height
         */
        void keyBoardHide(int height);
    }
}
