/*
 * Forwards a click on the dialog's cancel button to the cancel listener from the dialog's params,
 * passing the dialog itself. The listener is looked up at click time, so one set later still gets
 * the click.
 */
package com.cynono.face.recognition.dialog;

import android.view.View;

/**
 * Calls the cancel listener with the dialog. It does nothing when no listener is set.
 */
class CancelButtonClickListener implements View.OnClickListener {
    final CommonDialog commonDialog;

    CancelButtonClickListener(CommonDialog commonDialog) {
        this.commonDialog = commonDialog;
    }

    @Override
    public void onClick(View view) {
        if (commonDialog.dialogParams.getCancelClickListener() != null) {
            commonDialog.dialogParams.getCancelClickListener().onClickListener(commonDialog);
        }
    }
}
