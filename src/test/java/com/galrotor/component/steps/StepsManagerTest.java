/*
 * Drives StepsManager twice against the same activity. The first run has no step-counter sensor
 * registered, and the callback must fire synchronously with isSupported false. For the second run
 * a Robolectric step-counter sensor and the activity-recognition permission are added, and the
 * answer must wait for a sensor event. That run checks that one event yields one StepsInfo
 * carrying its value, and that the manager unregisters its listener afterwards.
 */
package com.galrotor.component.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Step count for the web pages, read from the step-counter sensor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StepsManagerTest {

    @Test
    public void readsTheStepCounterOnceAndAnswersAtOnceWithoutTheSensor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<StepsInfo> answers = new ArrayList<>();

        StepsManager.getInstance().obtainSteps(activity, answers::add);
        // The size is checked before any sensor exists, so this answer came from the call itself
        // and not from a later event.
        assertEquals(1, answers.size());
        assertFalse(answers.get(0).isSupported);

        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensorManager);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowSensors.addSensor(stepCounter);
        shadowOf(activity.getApplication()).grantPermissions("android.permission.ACTIVITY_RECOGNITION");

        StepsManager.getInstance().obtainSteps(activity, answers::add);
        // Still 1: with a sensor registered the manager waits for a reading instead of answering
        // at once.
        assertEquals(1, answers.size());
        // The event carries 4321 as its only value, and the manager must report it as the integer
        // steps field.
        SensorEvent event = SensorEventBuilder.newBuilder(stepCounter, new float[] {4321f}).build();
        shadowSensors.sendSensorEventToListeners(event);

        assertEquals(2, answers.size());
        StepsInfo info = answers.get(1);
        assertTrue(info.isSupported);
        assertTrue(info.hasPermission);
        assertEquals(4321, info.steps);
        assertTrue(info.startupTime > 0);
        // An empty listener list shows the reading is taken once. The manager unregisters after
        // the first event, so later events have no listener to reach.
        assertTrue(shadowSensors.getListeners().isEmpty());
    }
}
