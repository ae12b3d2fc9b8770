/*
 * Runs sqSDKInit against the test server and checks what the init answer drives. That covers the
 * callback result, the notice and update dialogs it shows, and a splash whose timer keeps running
 * after its activity is gone.
 */
package com.lanrato.h5gamessdk;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.lanrato.SdkTestBase;
import com.lanrato.SdkTestServer;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQNoticeDialog;
import com.lanrato.h5gamessdk.view.SQSplashView;
import com.lanrato.h5gamessdk.view.SQUpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SdkInitTest extends SdkTestBase {

    @Test
    public void initReportsSuccessAndShowsTheServersNoticeAndUpdate() {
        server.answer("INIT_URL", "{\"code\":1,\"data\":{"
                + "\"noticeConfig\":{\"noticeId\":\"n1\",\"msg\":\"server notice\"},"
                + "\"updateConfig\":{\"updateId\":\"u1\",\"updateMsg\":\"new version\",\"updateUrl\":\"http://127.0.0.1/a.apk\","
                + "\"updateVersion\":\"4.6.0\",\"updateType\":0,\"updateForce\":0}}}");
        Result init = new Result();

        SQGamesSDK.getInstance().sqSDKInit(game, init);

        // The result is read right after sqSDKInit returns, while the dialogs are waited for only
        // afterwards.
        assertEquals(Integer.valueOf(10000), init.code);
        assertEquals("1000", UserInformation.getInstance().getAppid());
        SdkTestServer.waitFor(() -> shown(SQNoticeDialog.class) != null && shown(SQUpdateDialog.class) != null);
        TextView msg = shown(SQNoticeDialog.class).findViewById(id("text_dialog_msg"));
        assertEquals("server notice", msg.getText().toString());
        assertTrue(server.requests("INIT_URL").size() >= 1);
        // Both dialogs are dismissed so neither stays showing after the test.
        shown(SQNoticeDialog.class).dismiss();
        shown(SQUpdateDialog.class).dismiss();
    }

    /** The player leaves the game while the health notice still shows: its timer then does nothing. */
    @Test
    public void theSplashTimerOutlivingItsScreenIsHarmless() {
        server.answer("INIT_URL", "{\"code\":1,\"data\":{\"splashConfig\":{\"isShowSplash\":1,\"showTime\":3000}}}");
        // Uses an activity of its own so that it can be destroyed while the splash is up.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        SQGamesSDK.getInstance().sqSDKInit(screen.get(), new Result());
        SdkTestServer.waitFor(() -> shown(SQSplashView.class) != null);

        screen.pause().stop().destroy();
        // As Android does for a destroyed activity, the windows still open on it are taken down.
        WindowManagerGlobal.getInstance().closeAll(
                ReflectionHelpers.callInstanceMethod(screen.get(), "getActivityToken"), "screen", "Activity");
        // Runs the main looper through the splash's three seconds, so its timer fires after the
        // window is gone; the test passes if nothing throws.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /**
     * Scans every dialog recorded as shown, not only the latest, because the notice and the update
     * dialog show together and only one can be latest. Returns the first instance of the type that
     * is still showing, or null.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }
}
