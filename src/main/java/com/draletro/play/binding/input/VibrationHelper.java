package com.draletro.play.binding.input;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Vibrates the phone for the game. The host's switch (setVibrateEnabled) and the game's switch
 * (setGameVibrateEnabled) must both be on.
 */
public class VibrationHelper {
    private static VibrationHelper instance;
    private Vibrator vibrator;
    private boolean vibrateEnabled = true;
    private boolean gameVibrateEnabled = true;

    public static synchronized VibrationHelper getInstance() {
        if (instance == null) {
            instance = new VibrationHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    public void setGameVibrateEnabled(boolean enabled) {
        gameVibrateEnabled = enabled;
    }

    public void vibrate(int durationMs) {
        if (!vibrateEnabled || !gameVibrateEnabled || vibrator == null || durationMs <= 0
                || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(durationMs);
        }
    }
}
