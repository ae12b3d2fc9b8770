/*
 * Dialog subclass that gives the SDK's dialogs short helpers for resolving strings and colours
 * through the dialog's own context.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's dialogs: a Dialog with the string and colour look-ups they use.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected String getString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    protected int getColor(int resId) {
        // Uses Resources.getColor(int), the form that takes no theme argument.
        return getContext().getResources().getColor(resId);
    }
}
