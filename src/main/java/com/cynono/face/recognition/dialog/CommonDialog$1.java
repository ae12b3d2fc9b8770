package com.cynono.face.recognition.dialog;

import android.view.View;

/**
 * Calls the help listener with the dialog. It does nothing when no listener is set.
 */
class CommonDialog$1 implements View.OnClickListener {
    final CommonDialog commonDialog;

    CommonDialog$1(CommonDialog commonDialog) {
        this.commonDialog = commonDialog;
    }

    @Override
    public void onClick(View view) {
        if (commonDialog.dialogParams.getHelpClickListener() != null) {
            commonDialog.dialogParams.getHelpClickListener().onClickListener(commonDialog);
        }
    }
}
