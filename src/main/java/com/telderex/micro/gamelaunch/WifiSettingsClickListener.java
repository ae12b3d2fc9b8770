/*
 * Dialog button handler that opens the system Wi-Fi settings screen and records a
 * "touch_toggle_net" event. When no activity can show that screen, it shows a long toast with a
 * tip instead.
 */
package com.telderex.micro.gamelaunch;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.telderex.micro.R;
import com.telderex.micro.launch.GameFragment;
import com.telderex.sdk.EventTrack;

/**
 * 打开WiFi设置
 *
 */

public class WifiSettingsClickListener implements DialogInterface.OnClickListener {
    public final GameFragment fragment;

    public WifiSettingsClickListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            final Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // The NEW_TASK flag starts the settings screen in its own task.
            wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.fragment.startActivity(wifiIntent);
            EventTrack.event("touch_toggle_net");
        } catch (Exception e) {
            if (e instanceof ActivityNotFoundException) {
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string
                        .alert_switch_wifi_tips), Toast.LENGTH_LONG).show();
            }
        }
    }
}
