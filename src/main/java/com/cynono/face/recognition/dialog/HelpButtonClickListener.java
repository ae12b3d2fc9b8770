/*
 * Forwards a click on the help button to the help listener in the dialog's params, passing the
 * dialog. The listener is read per click, so later changes take effect.
 */
package com.cynono.face.recognition.dialog;

import android.view.View;

/**
 * Calls the help listener with the dialog. It does nothing when no listener is set.
 */
class HelpButtonClickListener implements View.OnClickListener {
    final CommonDialog commonDialog;

    HelpButtonClickListener(CommonDialog commonDialog) {
        this.commonDialog = commonDialog;
    }

    @Override
    public void onClick(View view) {
        if (commonDialog.dialogParams.getHelpClickListener() != null) {
            commonDialog.dialogParams.getHelpClickListener().onClickListener(commonDialog);
        }
    }
}
