/*
 * Forwards a click on the confirm button to the confirm listener in the dialog's params, with the
 * dialog as argument. The lookup happens on every click, so a listener replaced later is used.
 */
package com.cynono.face.recognition.dialog;

import android.view.View;

/**
 * Calls the confirm listener with the dialog. It does nothing when no listener is set.
 */
class ConfirmButtonClickListener implements View.OnClickListener {
    final CommonDialog commonDialog;

    ConfirmButtonClickListener(CommonDialog commonDialog) {
        this.commonDialog = commonDialog;
    }

    @Override
    public void onClick(View view) {
        if (commonDialog.dialogParams.getConfirmClickListener() != null) {
            commonDialog.dialogParams.getConfirmClickListener().onClickListener(commonDialog);
        }
    }
}
