/*
 * A dialog whose only content is an indeterminate ProgressBar on a transparent window; touches
 * outside do not close it, but back still cancels it because it stays cancelable.
 */
package com.gamesdk.baselibs.network;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A borderless dialog with a spinning progress bar, shown while a request or page loads.
 */
public class SDKProgressDialog extends Dialog {

    public SDKProgressDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // With a transparent background only the spinner shows, not a framed box.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
