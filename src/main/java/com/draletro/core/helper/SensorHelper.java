/*
 * Streams accelerometer readings to the remote side as input packets. start registers this
 * singleton with the SensorManager at game rate. Each event is turned into a packet carrying the
 * sensor type and three axis values, and is sent through the player's input sender. stop
 * unregisters it.
 */
package com.draletro.core.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.player.PlayerManager;

public class SensorHelper implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor sensor;

    private SensorHelper() {
    }

    public void stop() {
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        } catch (Exception e) {
        }
    }

    public void start(Context context) {
        // The application context is used, so the registration does not hold on to the caller's
        // context.
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Only the accelerometer is registered here, even though onSensorChanged also accepts
            // gyroscope and magnetic events.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * object.
     */
    public static volatile SensorHelper instance = null;

    public static SensorHelper getInstance() {
        if (instance == null) {
            synchronized (SensorHelper.class) {
                if (instance == null) {
                    instance = new SensorHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // While the session's sensorState is 1, readings are dropped without being sent.
        if (DataCenter.getInstance().getAuthSession().sensorState == 1) {
            return;
        }

        int sensorType = sensorEvent.sensor.getType();
        if (sensorType == Sensor.TYPE_ACCELEROMETER ||
                sensorType == Sensor.TYPE_GYROSCOPE ||
                sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
            byte type = (byte) sensorEvent.sensor.getType();
            // Only the first three values are sent, which are the x, y and z axes for these sensor
            // types.
            float[] data = {sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2]};
            byte[] sensorPkg = PacketCreator.createFloatArrayPacket((short) 16, type, data);
            PlayerManager.getInstance().getInputSender().send(sensorPkg);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
