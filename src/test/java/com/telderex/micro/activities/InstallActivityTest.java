/*
 * Checks installing the downloaded APK. While installs from the app are not allowed,
 * InstallActivity sends the user to the unknown-sources settings. When that screen returns with
 * installs allowed, the activity starts ACTION_VIEW with the APK as a content URI under the app's
 * FileProvider authority, then finishes.
 */
package com.telderex.micro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Installing the downloaded game: the user is first sent to allow installs from this app, then
 * the APK goes to the installer through the app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {

    @Test
    public void apkReachesTheInstallerAfterInstallsAreAllowed() throws Exception {
        // FileProvider caches its roots statically, and each test has its own files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, hence setAccessible, and static, hence get(null).
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        File apk = new File(app.getExternalFilesDir(null), "game.apk");
        // An empty file is enough, since only its path reaches the activity through the apkPath
        // extra.
        apk.createNewFile();
        Intent start = new Intent(app, InstallActivity.class).putExtra("apkPath", apk.getAbsolutePath());

        // Only create() runs, and the settings intent must already have been started by then.
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class, start).create().get();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // Installs are allowed before the result is delivered, so the activity finds them allowed
        // when it handles the return.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals(app.getPackageName() + ".micro.fileprovider", view.getData().getAuthority());
        assertTrue(activity.isFinishing());
    }
}
