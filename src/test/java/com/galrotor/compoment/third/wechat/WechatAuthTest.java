/*
 * Starts WeChat login from a plain Activity under Robolectric, with the WeChat SDK package
 * instrumented and no WeChat app installed. Wechat.init must run before Wechat.auth. The expected
 * outcome is a toast asking the user to install the app, no started activity, and no call to
 * either listener method.
 */
package com.galrotor.compoment.third.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** WeChat login with no WeChat app on the device: the user is told to install it first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.tencent.mm.opensdk")
public class WechatAuthTest {

    @Test
    public void authWithoutWechatInstalledAsksToInstallItAndOpensNothing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // Initialised with the app id before auth, which needs it.
        Wechat.init(host, "wx_test_app");
        Wechat.auth(host, new AuthRequest("state-1"), new OnAuthListener() {
            @Override
            public void onSuccess(String code) {
                calls.add("success:" + code);
            }

            @Override
            public void onFailure() {
                calls.add("failure");
            }
        });

        // The toast must be the prompt to install the app first.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // No activity is started, so no login screen is opened.
        assertNull(shadowOf(host).getNextStartedActivity());
        // Neither onSuccess nor onFailure is called in this case.
        assertTrue(calls.isEmpty());
    }
}
