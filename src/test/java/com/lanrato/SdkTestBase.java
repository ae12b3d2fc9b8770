/*
 * Gives each Robolectric test a running SDK wired to a local SdkTestServer, plus helpers that act
 * as the host game and its player. Before each test the server is built and answers init, the SDK
 * is initialised against it, the click throttle is reset and a FragmentActivity is built as the
 * game; after each test the server is closed. Tests then call SQGamesSDK on game, poll a Result
 * until a callback lands, and reach screens, windows and the web bridge through the static
 * helpers.
 */
package com.lanrato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gamesdk.baselibs.utils.SDKUtil;
import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.GameSDKApplication;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK as its host game drives it: GameSDKApplication starts it, a game activity calls
 * SQGamesSDK; the servers are the test's own (SdkTestServer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameSDKApplication.class)
public abstract class SdkTestBase {

    /**
     * Login answer reused across tests: it yields uid 42, a login_account and app_pst PST1, which
     * tests assert on; GateTest splices gate fields into it just after the app_pst entry.
     */
    protected static final String LOGIN_OK = "{\"code\":1,\"msg\":\"ok\",\"expire_time\":\"9999\",\"data\":{"
            + "\"app_pst\":\"PST1\",\"xncd\":\"X1\",\"gxid\":\"G1\",\"userinfo\":{\"uid\":\"42\","
            + "\"login_account\":\"13800000000\",\"for_show\":{\"IS_ADULT\":1,\"SHOW_NAME\":\"player42\"}}}}";

    protected SdkTestServer server;
    protected FragmentActivity game;

    /** What a host callback received: code, bundle or message. */
    public static class Result implements BaseGameSDKCallback {
        /**
         * Stays null until a callback runs, so tests poll code != null; a later callback
         * overwrites it, and onFailure leaves bundle untouched while onSuccess leaves msg
         * untouched.
         */
        public Integer code;
        public Bundle bundle;
        public String msg;

        @Override
        public void onSuccess(int code, Bundle bundle) {
            this.code = code;
            this.bundle = bundle;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    @Before
    public void startSdk() throws Exception {
        // The server must exist before initSdk, because its constructor writes this run's port
        // into the Urls fields the SDK is handed; INIT_URL is answered first so the init request
        // gets a reply rather than a 404.
        server = new SdkTestServer();
        server.answer("INIT_URL", "{\"code\":1,\"data\":{}}");
        server.initSdk(RuntimeEnvironment.getApplication());
        allowNextClick();
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The SDK drops a second tap within 600 ms; a test's next call is a later tap. */
    protected static void allowNextClick() throws Exception {
        Field lastClick = SDKUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, so null is the receiver; zero puts the last tap far enough back
        // that the next tap falls outside the 600 ms window.
        lastClick.setLong(null, 0L);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** The activity the last startActivity asked for, created and resumed. */
    protected <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            // A start made from an application context is recorded on the application's shadow,
            // not the activity's, so both are checked in turn.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        org.junit.Assert.assertNotNull("no activity started", intent);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in by phone through LoginManager, as the phone screen does, with the login answer given. */
    protected Result loginByPhone() {
        server.answer("PHONE_LOGIN_URL", LOGIN_OK);
        Result login = new Result();
        // Registers login as the host callback; the login screen this opens is popped next, so a
        // later getNextStartedActivity sees only what the login itself starts.
        SQGamesSDK.getInstance().sqSDKLogin(game, login);
        shadowOf(game).getNextStartedActivity();
        // Calls the manager directly instead of typing into the screen; its SDKCallback is empty
        // because the wait below is on the host callback.
        LoginManager.getInstance().phoneLogin(game, "13800000000", "123456", new SDKCallback() {
            @Override
            public void onFinished(String info) {
            }

            @Override
            public void onFailure() {
            }
        });
        SdkTestServer.waitFor(() -> login.code != null);
        return login;
    }

    /** A view shown in one of the activity's extra windows (popups, the float ball). */
    protected static View inWindows(Activity activity, String idName) {
        org.robolectric.shadows.ShadowWindowManagerImpl windows =
                (org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager());
        // Roots are searched in the order the window manager shadow lists them, and the first
        // match wins.
        for (View root : windows.getViews()) {
            View found = root.findViewById(id(idName));
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no window shows " + idName);
    }

    protected static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Types into the first text field inside the view. */
    protected static void type(View view, String text) {
        EditText edit = firstEditText(view);
        org.junit.Assert.assertNotNull("no text field", edit);
        edit.setText(text);
    }

    /**
     * Depth-first and pre-order: a view that is itself an EditText is returned before any child is
     * looked at; null when the tree holds none.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A page's call through the JS bridge: window._dsbridge.call(method, json). */
    protected static String pageCall(android.view.View webView, String method, String json) throws Exception {
        // The page side of the bridge is the object registered under _dsbridge; its call method is
        // invoked by reflection with the method name and JSON string, and the string it returns is
        // handed back.
        Object bridge = ((ShadowWebView) org.robolectric.shadow.api.Shadow.extract(webView)).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        return (String) call.invoke(bridge, method, json);
    }
}
