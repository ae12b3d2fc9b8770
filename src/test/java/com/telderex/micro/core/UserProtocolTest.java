/*
 * Drives MicroManager.checkUserProtocol twice on one Robolectric activity. The first call shows a
 * dialog and holds back the callback until the dialog's positive button is clicked, which runs the
 * callback and stores the yike_user_protocol flag. The second call then runs the callback at once
 * and shows no dialog.
 */
package com.telderex.micro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telderex.base.YiKeApp;
import com.telderex.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The user-protocol dialog: shown until accepted, then remembered.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProtocolTest {

    @Test
    public void acceptIsStoredAndLaterChecksPassWithoutDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YiKeApp.setContext(activity.getApplicationContext());
        AtomicInteger accepted = new AtomicInteger();

        MicroManager.checkUserProtocol(activity, true, "about:blank", accepted::incrementAndGet);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, accepted.get());

        // android.R.id.button1 is the positive button of a standard alert dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(1, accepted.get());
        assertTrue(SharedPrefs.getBoolean("yike_user_protocol"));

        // Clearing the shadow's dialog record lets the null check below show that the second call
        // built no dialog at all.
        ShadowDialog.reset();
        MicroManager.checkUserProtocol(activity, true, "about:blank", accepted::incrementAndGet);
        assertEquals(2, accepted.get());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
