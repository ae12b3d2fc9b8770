/*
 * Drives the anti-brush captcha flow end to end under Robolectric. AntiBrushManager is asked for a
 * forced captcha page from a plain host activity, and the intent that launch records is used to
 * build IdentifyCodeWebViewActivity. The test then checks the query parameters the web view loaded
 * and that back is refused while the captcha is forced. Finally it plays the page's answer through
 * the JavaScript bridge and checks that the result reaches the registered callback, closes the
 * page and clears the manager's processing flag.
 */
package com.cynono.anit.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cynono.anit.brush.activity.IdentifyCodeWebViewActivity;
import com.cynono.anit.brush.data.IdentifyResult;
import com.cynono.anit.brush.manager.AntiBrushManager;
import com.cynono.anit.brush.webview.IdentifyWebView;
import com.gamesdk.baselibs.utils.ResourceMan;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Captcha page: opened by AntiBrushManager, answered by the page's sdkCaptchaData call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AntiBrushCaptchaTest {

    @Test
    public void forcedCaptchaPageLoadsTheGamesPageAndHandsThePageResultToTheCallback() throws Exception {
        // A bare Activity is enough as host, since only the intent it is asked to start is
        // inspected.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<IdentifyResult> results = new ArrayList<>();
        // The manager is a process-wide singleton; the second argument true makes the page forced,
        // and the two ids must come back as query parameters of the loaded URL.
        AntiBrushManager.getInstance().showIdentifyCodePage(host, true, "1001", "2002");
        // The callback is registered after the page is requested but before the bridge call, so it
        // only has to be in place by the time the page answers.
        AntiBrushManager.getInstance().setIdentifyCallback(results::add);
        assertTrue(AntiBrushManager.getInstance().isAntiBrushProcessing());

        // Robolectric does not launch activities itself, so the recorded intent is replayed to
        // build the captcha page.
        Intent intent = shadowOf(host).getNextStartedActivity();
        IdentifyCodeWebViewActivity page =
                Robolectric.buildActivity(IdentifyCodeWebViewActivity.class, intent).setup().get();
        // View ids come from ResourceMan name lookup rather than generated R constants, so the
        // string must match the layout's id name.
        IdentifyWebView webView = page.findViewById(ResourceMan.getResourceId(page, "web_view_identify_code"));
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("1001", loaded.getQueryParameter("game_id"));
        assertEquals("2002", loaded.getQueryParameter("c_game_id"));
        // appstyle is fixed at 4 whichever game ids are passed in.
        assertEquals("4", loaded.getQueryParameter("appstyle"));

        // Forced: back only reminds the user to finish the captcha.
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        assertEquals("请先完成验证", ShadowToast.getTextOfLatestToast());

        // The bridge is registered on the web view under the name _dsbridge; its call(String,
        // String) method is reached by reflection because its class is not visible here.
        Object bridge = shadowOf(webView).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        // Payload fields ret, ticket and randstr map to IdentifyResult's getRet, getTicket and
        // getRandStr below.
        call.invoke(bridge, "sdkCaptchaData", "{\"ret\":0,\"appid\":\"app\",\"ticket\":\"t-1\",\"randstr\":\"r-1\"}");

        assertEquals(1, results.size());
        assertEquals(0, results.get(0).getRet());
        assertEquals("t-1", results.get(0).getTicket());
        assertEquals("r-1", results.get(0).getRandStr());
        // A single answer both finishes the page and ends the manager's processing state.
        assertTrue(page.isFinishing());
        assertFalse(AntiBrushManager.getInstance().isAntiBrushProcessing());
    }
}
