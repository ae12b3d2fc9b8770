/*
 * Checks two status codes that the play session sends through its status dispatcher without being
 * asked: a game package that is already installed, and a weak network. Each test builds a session
 * wired to a listener that records every status into the shared list. It then fires one trigger,
 * runs the main looper, and asserts on the recorded codes. The install case goes through
 * ApkInstallDetector and the session's package check listener, so its report only appears after
 * the looper's clock has passed the delay.
 */
package com.telderex.micro.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.telderex.base.YiKeApp;
import com.telderex.micro.apkinstall.ApkInstallDetector;
import com.telderex.sdk.OnStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Statuses the play session reports on its own: the game found installed (2584) and a weak
 * network (2586).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaySessionStatusTest {

    /**
     * Holds the statuses in the order they arrive; JUnit makes a new instance for each test, so
     * every test starts with an empty list.
     */
    private final List<Integer> statuses = new ArrayList<>();

    private PlaySession newSession() {
        // Assigns the context and the dispatcher straight into the session's fields. It then hangs
        // a listener on the dispatcher that keeps only the status code and drops the report code,
        // the error flag and the extras.
        PlaySession session = new PlaySession(new PlayViewBinder(), new GameSession());
        session.context = RuntimeEnvironment.getApplication();
        session.callbackHelper = new StatusDispatcher();
        session.callbackHelper.statusListener = new OnStatusListener() {
            @Override
            public void onStatus(int status, int reportCode, boolean isError, Bundle extras) {
                statuses.add(status);
            }
        };
        return session;
    }

    @Test
    public void alreadyInstalledGameIsReportedAfterTenSeconds() {
        Context context = RuntimeEnvironment.getApplication();
        // The SDK's start sets the context its settings are read through.
        YiKeApp.setContext(context);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.fullgame";
        // Registers the package with Robolectric's package manager, so the detector finds it
        // installed on its first check.
        shadowOf(context.getPackageManager()).installPackage(info);
        PlaySession session = newSession();

        ApkInstallDetector detector = new ApkInstallDetector(context, session.packageCheckListener);
        detector.startDetection("com.example.fullgame");
        // The flag is already true when startDetection returns, so the install check ran inside
        // that call and not on a later poll.
        assertTrue(detector.installed);
        // Moves the main looper's clock eleven seconds ahead, which is past the ten-second delay
        // in the test's name, so the posted report runs.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);

        // Exactly one entry shows that the report was sent once and not repeated while the clock
        // moved.
        assertEquals(1, statuses.size());
        assertEquals(2584, (int) statuses.get(0));
        // Stops the detector's poll timer, which would otherwise stay alive after the test ends.
        detector.pollTimer.cancel();
    }

    @Test
    public void weakNetworkIsReportedAsUnstable() {
        PlaySession session = newSession();
        session.sessionListener.onWeakNet();
        // Runs anything the weak-network callback posted to the main looper before the list is
        // read.
        ShadowLooper.idleMainLooper();
        // get(0) throws if nothing was recorded, so a missing report also fails the test.
        assertEquals(2586, (int) statuses.get(0));
    }
}
