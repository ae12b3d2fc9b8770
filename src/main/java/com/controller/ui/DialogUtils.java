/*
 * One shared builder for two-button alert dialogs. Callers chain setContext, the text setters and
 * the callbacks, then call shown, which builds and shows a fresh AlertDialog from the current
 * field values. Because the instance is shared, settings carry over to the next dialog unless
 * overwritten. Only setContext resets the callbacks; the title and button texts stay. clear
 * dismisses a dialog still showing and drops the context.
 */
package com.controller.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Builds and shows the pad's confirm dialogs (leave edit, delete key, recover). */
public class DialogUtils {
    private static final DialogUtils INSTANCE = new DialogUtils();
    private Context context;
    private String titleMsg;
    private String positiveMsg;
    private String negativeMsg;
    private OnClickCallBack positive;
    private OnClickCallBack negative;
    private AlertDialog dialog;

    public interface OnClickCallBack {
        void onClick(DialogInterface dialog, int which);
    }

    public static DialogUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Resetting the callbacks here keeps a previous dialog's handlers off the next one, so call
     * this first in a chain or it wipes callbacks set before it.
     */
    public DialogUtils setContext(Context context) {
        this.context = context;
        positive = null;
        negative = null;
        return this;
    }

    public DialogUtils setTitleMsg(String titleMsg) {
        this.titleMsg = titleMsg;
        return this;
    }

    public DialogUtils setPositiveMsg(String positiveMsg) {
        this.positiveMsg = positiveMsg;
        return this;
    }

    public DialogUtils setNegativemMsg(String negativeMsg) {
        this.negativeMsg = negativeMsg;
        return this;
    }

    public DialogUtils setOnClickCallBack_posive(OnClickCallBack callBack) {
        this.positive = callBack;
        return this;
    }

    public DialogUtils setOnClickCallBack_negative(OnClickCallBack callBack) {
        this.negative = callBack;
        return this;
    }

    public void shown() {
        // The callbacks are copied to locals so this dialog's buttons keep their handlers even if
        // the shared fields change before a click.
        final OnClickCallBack onPositive = positive;
        final OnClickCallBack onNegative = negative;
        dialog = new AlertDialog.Builder(context)
                .setTitle(titleMsg)
                .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onPositive != null) {
                            onPositive.onClick(d, which);
                        }
                    }
                })
                .setNegativeButton(negativeMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onNegative != null) {
                            onNegative.onClick(d, which);
                        }
                    }
                })
                .create();
        dialog.show();
    }

    public void clear() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Only the latest dialog is tracked, and after clear the context is null, so setContext
        // must be called again before shown.
        dialog = null;
        context = null;
    }
}
