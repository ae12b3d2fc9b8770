/*
 * Answers a one-shot step query. obtainSteps fills a new StepsInfo and returns it at once when
 * there is no counter or no permission. Otherwise it registers a listener on the main-thread
 * handler and starts a timeout on the same handler. Whichever of the first sensor event and the
 * timeout runs first sets the shared answered flag, unregisters the listener and calls back, so
 * the other one does nothing. Each call is independent, so overlapping calls each register their
 * own listener.
 */
package com.galrotor.component.steps;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Reads the step-counter sensor once: registers for it, takes the first value it reports and
 * unregisters. Without the sensor (or, from Android 10, without the activity-recognition
 * permission) it answers at once; if the sensor reports nothing within 3 s it answers with 0
 * steps.
 */
public final class StepsManager {
    private static final long TIMEOUT_MS = 3000;
    private static final StepsManager instance = new StepsManager();
    /**
     * Sensor events and the timeout both run on this main-looper handler, so the answered flag
     * needs no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private StepsManager() {
    }

    public static StepsManager getInstance() {
        return instance;
    }

    public void obtainSteps(Activity activity, final OnStepsCallback callback) {
        final StepsInfo info = new StepsInfo();
        // Boot time in wall-clock ms. For example, a current time of 50,000 ms with 20,000 ms
        // since boot gives 30,000.
        info.startupTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        final SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // A missing SensorManager is handled like a device without the sensor.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        info.isSupported = sensor != null;
        // Before Android 10 (Q) the sensor needs no runtime permission, so hasPermission is always
        // true there.
        info.hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || activity.checkSelfPermission("android.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED;
        // This early answer runs on the caller's thread, with steps left at 0.
        if (!info.isSupported || !info.hasPermission) {
            callback.onSteps(info);
            return;
        }
        // One-element arrays let the anonymous classes share a mutable flag and refer to the
        // listener before it is assigned.
        final boolean[] answered = new boolean[1];
        final SensorEventListener[] listener = new SensorEventListener[1];
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (!answered[0]) {
                    answered[0] = true;
                    sensorManager.unregisterListener(listener[0]);
                    callback.onSteps(info);
                }
            }
        };
        listener[0] = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Ignores events that arrive after an answer and events that carry no values.
                if (answered[0] || event.values == null || event.values.length == 0) {
                    return;
                }
                answered[0] = true;
                // Unregisters and removes the pending timeout so nothing else fires for this
                // request.
                sensorManager.unregisterListener(this);
                handler.removeCallbacks(timeout);
                // The counter reports a float total, and the cast drops any fraction, so 1234.0
                // becomes 1234.
                info.steps = (int) event.values[0];
                callback.onSteps(info);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // Passing handler delivers events on the same thread as the timeout.
        sensorManager.registerListener(listener[0], sensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
        handler.postDelayed(timeout, TIMEOUT_MS);
    }
}
