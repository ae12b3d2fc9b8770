/*
 * Helpers that put an Activity or Dialog window into full-screen immersive mode, commit fragments
 * into a container view and check whether an Activity can still be used. Both initSystemUi
 * overloads share one flag set from getSystemUiVisibility and end with googlePEdges, so a change
 * to the flags or to the cutout mode reaches activities and dialogs alike.
 */
package com.telderex.micro.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ActivityUtils {
    /**
     * Adds the fragment to the container with id frameId. commit only schedules the transaction,
     * so the fragment attaches later on the main thread, and committing after the Activity has
     * saved its state throws IllegalStateException.
     */
    public static void addFragmentToActivity (FragmentManager fragmentManager, Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }

    public static int getSystemUiVisibility() {
        // Hides the status and navigation bars and lays content out beneath them. With
        // IMMERSIVE_STICKY a swipe shows the bars only briefly, and they hide again by themselves.
        return  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * 全面屏适配，全屏显示
     */
    public static void googlePEdges(Window window){
        //Android9.0及以上支持刘海屏
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            //设置延伸区域的模式
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    /**
     * 初始化系统UI显示
     */
    public static void initSystemUi(Activity activity) {
        // requestWindowFeature must run before the Activity sets its content view, so this
        // overload belongs early in onCreate.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                //系统UI显示状态变化时重新设置为全屏沉浸模式
                activity.getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
            }
        });
        googlePEdges(activity.getWindow());
    }

    /**
     * Same steps as the Activity overload but without the title-bar request, so it can run after
     * the dialog's content is set.
     */
    public static void initSystemUi(Dialog dialog) {
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                //系统UI显示状态变化时重新设置为全屏沉浸模式
                dialog.getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
            }
        });
        googlePEdges(dialog.getWindow());
    }

    /**
     * 根据当前Activity状态判断是否可用
     * @return 可用返回true
     */
    public static boolean isActivityAvailable(Activity activity) {
        // Null-safe: a finishing or destroyed Activity counts as unavailable, for example when a
        // background callback is about to touch its UI.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Like addFragmentToActivity, but first removes the fragments already in frameId; the same
     * commit timing applies.
     */
    public static void replaceFragmentFromActivity (FragmentManager fragmentManager, Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(frameId, fragment);
        transaction.commit();
    }
}
