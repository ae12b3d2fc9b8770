/*
 * onShowTimeout forwards the chosen timeout to the panel's listener when there is one. It then
 * marks suspend as started, first on the panel and then in the property. onTimeoutCancel only
 * unchecks the panel's suspend switch.
 */
package com.telderex.micro.launch;

import com.telderex.micro.dialog.SuspendTimeoutDialog;
import com.telderex.sdk.YiKeProperties;

/**
 * The float panel's suspend-timeout listener. The suspend state is kept both in the panel's
 * suspendStarted and in the "suspend_start" property, so it survives a rebuilt panel; both are set
 * and cleared together.
 */
public class SuspendCallback implements SuspendTimeoutDialog.TimeoutListener {

    public final FloatSettingPanel panel;

    public SuspendCallback(FloatSettingPanel panel) {
        this.panel = panel;
    }

    public FloatSettingPanel getPanel() {
        return panel;
    }

    @Override
    public void onShowTimeout(int timeout) {
        // The listener is cast to GameActivityListener, so any other non-null listener type fails
        // here.
        if (panel.listener != null) {
            ((GameActivityListener) panel.listener).onSuspendStart(timeout);
        }
        FloatSettingPanel.setSuspendStarted(panel, true);
        YiKeProperties.putBoolean("suspend_start", true);
    }

    @Override
    public void onTimeoutCancel() {
        panel.suspendSwitch.setChecked(false);
    }
}
