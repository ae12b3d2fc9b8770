/*
 * Detects a display notch and reports its size using separate vendor-specific checks for four
 * device families. hasNotch is the only public entry and tries the Huawei, OPPO, VIVO and Xiaomi
 * checks in that order, stopping at the first that returns true. The Huawei, VIVO and Xiaomi
 * checks reach hidden platform classes through reflection and turn reflection failures and other
 * exceptions into false, so devices without those classes report no notch. The size helpers each
 * return a two-element int array, either queried from the system, computed from screen density or
 * fixed.
 */
package com.telderex.micro.tools;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class NotchUtil {

    private static final int VIVO_FILLET = 8;
    /**
     * Feature id passed to FtFeature.isFeatureSupport in hasNotch_VIVO.
     */
    private static final int VIVO_NOTCH = 32;

    /**
     * Calls HwNotchSizeUtil.getNotchSize reflectively. The array starts as {0, 0} and is returned
     * unchanged if loading, lookup or the call throws, including Errors caught by the final
     * Throwable clause.
     */
    private static int[] getNotchSize_Huawei(Context context) {
        int[] i = new int[2];
        i[0] = 0;
        i[1] = 0;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // getNotchSize is invoked as a static method, so Method.invoke ignores the Class
            // object passed as the receiver.
            i = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "getNotchSizeAtHuawei Exception");
        } catch (Throwable e) {
        }
        return i;
    }

    private static int[] getNotchSize_OPPO(Context context) {
        // Returns the same fixed pair on every call without consulting the context.
        return new int[]{324, 80};
    }

    private static int[] getNotchSize_VIVO(Context context) {
        float f1 = (context.getResources().getDisplayMetrics()).density;
        // Both values are dp sizes scaled by density and truncated. At density 2.75, 100 dp gives
        // 275, and 27 dp gives 74.25, which truncates to 74.
        int i = (int)((100.0F * f1));
        int j = (int)(f1 * 27.0F);
        return new int[] { i, j };
    }

    private static int[] getNotchSize_XiaoMi(Context context) {
        // getIdentifier returns 0 when the system has no such dimen, which leaves the value at 0.
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        int i = 0;
        if (resourceId > 0)
            i = context.getResources().getDimensionPixelSize(resourceId);
        resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
        int j = 0;
        if (resourceId > 0)
            j = context.getResources().getDimensionPixelSize(resourceId);
        // Element 0 is notch_height and element 1 is notch_width. If only one resource exists, the
        // other stays 0; the fixed fallback pair is used only when both are 0.
        if (i > 0 || j > 0)
            return new int[] { i, j };
        return new int[] { 560, 89 };
    }

    public static boolean hasNotch(Context context) {
        // Because of short-circuit evaluation, later vendor checks run only when every earlier one
        // returned false.
        return (hasNotch_Huawei(context) || hasNotch_OPPO(context) || hasNotch_VIVO(context) || hasNotch_XiaoMi(context));
    }

    private static boolean hasNotch_Huawei(Context context) {
        boolean bool = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // A null result would fail unboxing with a NullPointerException, which the Exception
            // clause turns into false.
            bool = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtHuawei Exception");
        }
        return bool;
    }

    private static boolean hasNotch_OPPO(Context context) {
        // A plain package-manager feature query; unlike the other checks it uses no reflection and
        // has no try block.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotch_VIVO(Context context) {
        boolean bool = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            bool = (Boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        }
        return bool;
    }

    private static boolean hasNotch_XiaoMi(Context context) {
        try {
            Class getSys = Class.forName("android.os.SystemProperties");
            Method getSysInt = getSys.getMethod("getInt", new Class[] { String.class, int.class});
            // Reads the ro.miui.notch system property with a default of 0, so devices lacking the
            // property report no notch. Only an exact value of 1 counts as a notch.
            Object o = getSysInt.invoke(null, new Object[] { "ro.miui.notch", Integer.valueOf(0)});
            if (o == null)
                return false;
            return (((Integer)o).intValue() == 1) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
