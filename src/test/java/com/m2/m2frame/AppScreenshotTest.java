/*
 * Starts the app with permissions granted, then runs the script's first channel calls and takes
 * over any activity they start. It draws that top window into a PNG under the build directory. It
 * then checks that the login page's last row is laid out whole, first in normal mode and then
 * again in WeChat mode. Both servers are started before each test and stopped after it, in reverse
 * order.
 */
package com.m2.m2frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.gamesdk.baselibs.utils.ResourceMan;
import com.lanrato.h5gamessdk.fragment.SDKFragmentManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.m2.sdk.ChannelAndroid;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import stubserver.cloud.CloudServer;

/**
 * Starts the app as Android does (manifest Application, launcher), with the SDK and cloud-play
 * stand-in servers beside it, plays the game script's first calls (channel init, login) and saves
 * the screen then on top as screenshots/app.png in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppScreenshotTest {

    @Before
    public void startServers() throws Exception {
        StubServer.start();
        CloudServer.start();
    }

    @After
    public void stopServers() {
        CloudServer.stop();
        StubServer.stop();
    }

    @Test
    public void startAndSaveTheScreen() throws Exception {
        // Granting permissions lets init run at once instead of opening the permission screen.
        Activity top = AppStartTest.start(true);
        ChannelAndroid.init("");
        ChannelAndroid.login("");
        ShadowLooper.idleMainLooper();
        // If init or login started an activity, that activity is built and set up so the
        // screenshot shows it. Otherwise the launcher activity is drawn.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            top = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
            ShadowLooper.idleMainLooper();
        }
        View screen = top.getWindow().getDecorView();
        // Each side is clamped to at least 1 because createBitmap rejects a size of zero, which an
        // unlaid-out window would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The class-path root is turned into a directory, and screenshots is made beside it, in
        // its parent.
        File dir = new File(new File(getClass().getResource("/").toURI()).getParentFile(), "screenshots");
        dir.mkdirs();
        File png = new File(dir, "app.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
        // A non-zero length shows that the PNG was written.
        assertTrue(png.length() > 0);

        // the phone-login screen on top shows whole, its last row (rapid registration | account login) included
        assertLastRowWhole(top, "rapid_registration");
        // in WeChat mode (game.cfg SDK_CONFIG_WECHAT_MODEL=1) the WeChat screen's other login way opens the same
        // screen at the maximum height, with one more row, the WeChat login, last
        AccountManager.getInstance().setFxWechatModel(true);
        // The WeChat login screen is opened on the same activity, and its other_login_way leads
        // back to the phone screen with the extra row.
        SDKFragmentManager.getInstance().goFragmentView((FragmentActivity) top, SDKFragmentManager.WECHAT_LOGIN);
        ShadowLooper.idleMainLooper();
        top.findViewById(ResourceMan.getResourceId(top, "other_login_way")).performClick();
        ShadowLooper.idleMainLooper();
        assertLastRowWhole(top, "wechat_login");
    }

    /**
     * Remeasuring the row at its own width with no height limit gives the height its content
     * needs. Equality with the laid-out height means the row was not clipped. Its bottom must also
     * stay above the page's bottom padding.
     */
    private static void assertLastRowWhole(Activity top, String id) {
        View row = (View) top.findViewById(ResourceMan.getResourceId(top, id)).getParent();
        View page = (View) row.getParent();
        int height = row.getHeight();
        row.measure(View.MeasureSpec.makeMeasureSpec(row.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(row.getMeasuredHeight(), height);
        assertTrue(row.getBottom() <= page.getHeight() - page.getPaddingBottom());
    }
}
