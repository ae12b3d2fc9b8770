/*
 * Checks that DeviceInfo, once init has been given the Robolectric application and an empty
 * string, reports fixed package and version values. It also checks that an OAID request with no
 * provider available still reaches its listener. The first answer arrives asynchronously, so the
 * test polls while draining the main looper.
 */
package com.galrotor.component.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Device facts and the OAID when neither the MSA SDK nor a phone-maker service is present. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoOaidTest {

    @Test
    public void oaidListenerIsAnsweredWithoutAnyOaidServiceAndTheAnswerIsKept() throws Exception {
        DeviceInfo.init(RuntimeEnvironment.getApplication(), "");
        assertEquals("com.pnyzj.game37", DeviceInfo.getPackageName());
        assertEquals("4.5.1", DeviceInfo.getAppVersionName());
        assertEquals(4222, DeviceInfo.getAppVersionCode());

        final List<String> answers = new ArrayList<>();
        DeviceInfo.getOAID(answers::add);
        // Polls for at most 5 s. Each round sleeps 20 ms to give background work time, then idles
        // the main looper so a posted answer is delivered. The loop stops as soon as the first
        // answer is in.
        long deadline = System.currentTimeMillis() + 5000;
        while (answers.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one answer shows the listener was not called twice. The empty string is what is
        // reported when no OAID source answered.
        assertEquals(1, answers.size());
        assertEquals("", answers.get(0));

        // A second request is answered from the kept value, at once.
        DeviceInfo.getOAID(answers::add);
        assertEquals(2, answers.size());
    }
}
