/*
 * Shows a toast from a string resource by posting the work to AppExecutors2's main-thread
 * executor.
 */
package com.telderex.micro.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息工具类
 */
public class ToastUtil {

    /**
     * 显示提示
     */
    public static void showToast(final Context context, final int message, final int duration) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The string id is resolved and the toast built only when the runnable runs, not
                // at the call; context must still be usable then.
                Toast.makeText(context, context.getString(message), duration).show();
            }
        });
    }

}
