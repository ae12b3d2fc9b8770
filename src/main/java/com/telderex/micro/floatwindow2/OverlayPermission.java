/*
 * Reports whether the app may draw overlay windows, choosing the check by API level. On API 26 it
 * tries adding a throwaway overlay window, on other levels from 23 up it asks
 * Settings.canDrawOverlays, and below 23 it queries AppOpsManager.checkOp by reflection. Any
 * exception in the first or last path gives false.
 */
package com.telderex.micro.floatwindow2;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class OverlayPermission {

    /**
     * 检查悬浮窗权限
     */
    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {//8.0需要特殊处理
            try {
                WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (mgr == null) return false;//getSystemService might return null
                View viewToAdd = new View(context);

                // Inside this branch the ternary always yields TYPE_APPLICATION_OVERLAY. The
                // zero-size, untouchable, unfocusable window is removed right after it is added,
                // so a successful add alone is the answer.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        0, 0,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
                viewToAdd.setLayoutParams(params);
                mgr.addView(viewToAdd, params);
                mgr.removeView(viewToAdd);
                return true;
            } catch (Exception e) {
                Log.e("FloatWindow","hasPermissionForO e:" + e.toString());
                return false;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        try {
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // 24 为 SYSTEM_ALERT_WINDOW 对应的 op
            int mode = (int) AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class).invoke(appOpsMgr, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
        }
        return false;
    }

}
