/*
 * Drives SQPlatformSDK, the user plugin that PluginFactory creates, through the entry points a
 * game script calls on ChannelAndroid and through GameUSDK. It covers opening the login screen,
 * the login token check, the real-name dialog, three kinds of pay reply, role reporting and
 * feature pages, logout and back-key exit. Server replies come from an SdkServer handler, and
 * several tests keep the reply in a one-element array so the lambda can switch to a new reply
 * mid-test. Results reach the test through a listener that records strings, through activities
 * started on the application, or through calls recorded by Cocos2dxLuaJavaBridge. Helper searches
 * walk the view trees of dialogs and pages to find fields and buttons.
 */
package com.game.usdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.game.usdk.GameUSDK;
import com.game.usdk.PluginFactory;
import com.game.usdk.SdkServer;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUser;
import com.game.usdk.weidget.webview.GameUSDKWebViewActivity;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.m2.m2frame.AppActivity;
import com.m2.sdk.ChannelAndroid;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The channel SDK's jobs after the app started: the login token check with its real-name
 * branches, pay through the channel, role report, feature pages, logout and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class SQPlatformSDKTest {
    /**
     * Reply to the token check: uid u1, app_pst tok1, puid p1 and login_account acc1 become the
     * user's uid, token, puid and name, giving "ok u1 tok1 p1 acc1". %s fills xwsm, which picks
     * the branch: 0 logs in at once, 1 opens the real-name dialog, and 4 fails.
     */
    private static final String VERIFY = "{\"code\":1,\"msg\":\"ok\",\"data\":{\"userinfo\":{\"uid\":\"u1\",\"puid\":\"p1\","
            + "\"login_account\":\"acc1\"},\"app_pst\":\"tok1\",\"pdata\":\"pd\",\"xwsm\":\"%s\"}}";

    private AppActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * A success is written as ok followed by uid, token, puid and name, and a failure as fail with
     * its code and message, so one string comparison covers the whole outcome.
     */
    private static GameULoginListener recorder(final List<String> results) {
        return new GameULoginListener() {
            @Override
            public void loginSuccess(GameUser user) {
                results.add("ok " + user.getUid() + " " + user.getToken() + " " + user.getPuid() + " " + user.getUname());
            }

            @Override
            public void loginFail(int code, String msg) {
                results.add("fail " + code + " " + msg);
            }
        };
    }

    /**
     * The cast requires initPlugin for the user type to return an SQPlatformSDK; the ptoken set
     * here is what the server receives as its ptoken form field.
     */
    private static void verifyToken(AppActivity activity, List<String> results) {
        SQPlatformSDK platform = (SQPlatformSDK) PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_USER);
        GameUPlatformUser user = new GameUPlatformUser(activity);
        user.setPuid("acc1");
        user.setPtoken("ptok");
        platform.loginVerifyToken(activity, user, recorder(results));
    }

    @Test
    public void channelLoginOpensTheSdkLoginScreen() {
        start();
        // An empty argument is enough to open the login screen; nextStarted scans the started
        // activities for it.
        ChannelAndroid.login("");
        ShadowLooper.idleMainLooper();
        assertNotNull(nextStarted(SDKLoginActivity.class));
    }

    @Test
    public void tokenCheckGivesTheUserOrTheServersError() throws Exception {
        AppActivity activity = start();
        // The lambda can only capture effectively final locals, so the reply lives in an array
        // whose element can change for the second check.
        final String[] reply = {String.format(VERIFY, "0")};
        try (SdkServer server = new SdkServer((host, uri, form) -> uri.contains("a=act_login") ? reply[0] : null)) {
            final List<String> results = new ArrayList<>();
            verifyToken(activity, results);
            SdkServer.waitFor(() -> !results.isEmpty());
            // On success the user is also kept by GameUSDK as the current game user.
            assertEquals("ok u1 tok1 p1 acc1", results.get(0));
            assertEquals("ptok", server.find("login.sdk-api.example", "a=act_login").form.get("ptoken"));
            assertEquals("u1", GameUSDK.getInstance().getGameUser().getUid());

            // Code 0 with message "token expired" reaches the listener as fail -1 with the
            // server's message: the listener sees -1, not the server's 0.
            reply[0] = "{\"code\":0,\"msg\":\"token expired\",\"data\":\"\"}";
            results.clear();
            verifyToken(activity, results);
            SdkServer.waitFor(() -> !results.isEmpty());
            assertEquals("fail -1 token expired", results.get(0));
        }
    }

    @Test
    public void anUnknownRealNameModeFailsTheLogin() throws Exception {
        AppActivity activity = start();
        try (SdkServer server = new SdkServer((host, uri, form) -> uri.contains("a=act_login") ? String.format(VERIFY, "4") : null)) {
            final List<String> results = new ArrayList<>();
            verifyToken(activity, results);
            SdkServer.waitFor(() -> !results.isEmpty());
            // 4 is not a known mode, so the login fails with -1 and a message quoting the value.
            assertEquals("fail -1 数据异常，xwsm: 4", results.get(0));
        }
    }

    @Test
    public void realNameDialogCompletesTheLogin() throws Exception {
        AppActivity activity = start();
        try (SdkServer server = new SdkServer((host, uri, form) -> uri.contains("a=act_login") ? String.format(VERIFY, "1")
                : uri.contains("a=set_realname") ? "{\"code\":1,\"msg\":\"ok\",\"data\":\"\"}" : null)) {
            final List<String> results = new ArrayList<>();
            verifyToken(activity, results);
            // The wait ends only when a showing dialog holds exactly two EditText fields; no login
            // result may arrive before the dialog is submitted.
            SdkServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && find(ShadowDialog.getLatestDialog(), EditText.class).size() == 2);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(results.isEmpty());
            List<EditText> fields = find(dialog, EditText.class);
            // The second field's value is sent as id_card; clicking the dialog's first Button
            // submits both fields.
            fields.get(0).setText("张三");
            fields.get(1).setText("110101199001011234");
            find(dialog, Button.class).get(0).performClick();
            SdkServer.waitFor(() -> !results.isEmpty());
            assertEquals("ok u1 tok1 p1 acc1", results.get(0));
            // Once set_realname has carried the ID number, the login finishes with the same user
            // as a direct login.
            assertEquals("110101199001011234", server.find("apimyh5.sdk-host.example", "a=set_realname").form.get("id_card"));
        }
    }

    @Test
    public void payThroughTheChannelOpensAPayPageOrReportsTheError() throws Exception {
        AppActivity activity = start();
        // Pay needs a current user: its uid is sent as the order's uid and its token appears in
        // the pay page url.
        GameUser user = new GameUser();
        user.setUid("u1");
        user.setToken("tok1");
        user.setUname("acc1");
        GameUSDK.getInstance().setGameUser(user);
        // pay37h5 set to 1 sends the order to the web pay page built from pdata; later the reply
        // switches to the other pay page and then to an error.
        final String[] reply = {"{\"code\":1,\"msg\":\"ok\",\"data\":{\"order_id\":\"o1\",\"pdata\":\"PD\",\"pay37h5\":1}}"};
        // The order JSON as the script passes it: orderId is sent as order_no, and orderAmount 6
        // is sent as money 6.0.
        String order = "{\"iapId\":\"1\",\"orderId\":\"cp1\",\"productId\":\"gem6\",\"serverId\":\"s1\",\"userId\":\"r1\","
                + "\"extendInfo\":\"x\",\"productName\":\"60 gems\",\"productDes\":\"d\",\"orderAmount\":\"6\","
                + "\"serverName\":\"S1\",\"roleName\":\"hero\",\"roleLevel\":\"9\",\"vipLevel\":\"0\"}";
        try (SdkServer server = new SdkServer((host, uri, form) -> uri.contains("a=create_order_v2") ? reply[0] : null)) {
            ChannelAndroid.pay(order);
            // waitFor polls nextStarted, which consumes started-activity intents until one matches
            // and keeps the match in lastStarted for the url checks.
            SdkServer.waitFor(() -> nextStarted(GameUSDKWebViewActivity.class) != null);
            SdkServer.Request req = server.find("pay.sdk-api.example", "a=create_order_v2");
            assertEquals("cp1", req.form.get("order_no"));
            assertEquals("6.0", req.form.get("money"));
            assertEquals("u1", req.form.get("uid"));
            String url = lastStarted.getStringExtra("url");
            assertTrue(url, url.startsWith("https://h5.sdk-web.example/sdk_pay.html?payData=PD"));
            assertTrue(url, url.contains("user_token=tok1"));

            // without pay37h5 the order goes to the login/pay SDK's pay page
            reply[0] = "{\"code\":1,\"msg\":\"ok\",\"data\":{\"order_id\":\"o2\",\"pdata\":{\"paydata\":\"UEQy\"}}}";
            allowNextTap(); // the SDK drops a second pay within 600 ms of the first
            // Here pdata is an object, and its paydata value is what ends up in the pay url.
            ChannelAndroid.pay(order);
            SdkServer.waitFor(() -> nextStarted(com.lanrato.h5gamessdk.activity.WebViewActivity.class) != null);
            assertTrue(lastStarted.getStringExtra("url").contains("sdk_pay.html?payData=UEQy"));

            // A negative code opens no page; the failure reaches the script as an onPayRespone
            // call whose JSON has code -1.
            reply[0] = "{\"code\":-5,\"msg\":\"closed\",\"data\":\"\"}";
            // Taking the count first means only calls made by this pay are examined.
            int before = Cocos2dxLuaJavaBridge.calls.size();
            ChannelAndroid.pay(order);
            SdkServer.waitFor(() -> Cocos2dxLuaJavaBridge.calls.size() > before);
            // Each recorded call is a string array holding the method name, its JSON argument and
            // the name of the calling thread.
            String[] call = Cocos2dxLuaJavaBridge.calls.get(before);
            assertEquals("onPayRespone", call[0]);
            assertEquals(-1, new JSONObject(call[1]).getInt("code"));
        }
    }

    @Test
    public void roleReportUserCentreAndFeaturePages() throws Exception {
        start();
        // Every request gets a success reply with empty data, so both the role report and the icon
        // request succeed.
        try (SdkServer server = new SdkServer((host, uri, form) -> "{\"code\":1,\"msg\":\"ok\",\"data\":\"\"}")) {
            // gameAction 6 leads to a report with data_type 1003 and to an ys_icon request whose
            // extra contains enter_game.
            ChannelAndroid.extenInter("submitRoleInfo", "{\"serverId\":\"s1\",\"serverName\":\"S1\",\"roleId\":\"r1\","
                    + "\"roleName\":\"hero\",\"roleLevel\":\"9\",\"gameAction\":\"6\"}");
            SdkServer.waitFor(() -> server.find("apiouterh5.sdk-host.example", "c=android_sdk") != null
                    && server.find("hdapi.sdk-host.example", "a=ys_icon") != null);
            SdkServer.Request report = null;
            // Iterates over a copy of the recorded requests; the last report carrying role_id r1
            // is the one kept.
            for (SdkServer.Request r : new ArrayList<>(server.requests)) {
                if (r.host.equals("apiouterh5.sdk-host.example") && "r1".equals(r.form.get("role_id"))) {
                    report = r;
                }
            }
            assertNotNull(report);
            assertEquals("1003", report.form.get("data_type"));
            assertTrue(server.find("hdapi.sdk-host.example", "a=ys_icon").form.get("extra").contains("enter_game"));
        }
        // the user centre belongs to the login/pay SDK, which asks for a login first
        GameUSDK.getInstance().performFeature(3);
        ShadowLooper.idleMainLooper();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Feature 9 opens the in-app web page for agreement type 2; building that activity from
        // the same intent checks that its WebView loads exactly the intent's url.
        GameUSDK.getInstance().performFeature(9);
        assertNotNull(nextStarted(GameUSDKWebViewActivity.class));
        assertTrue(lastStarted.getStringExtra("url").contains("sdk_agreement.html?from=sdk&type=2"));
        GameUSDKWebViewActivity page = Robolectric.buildActivity(GameUSDKWebViewActivity.class, lastStarted).setup().get();
        List<WebView> web = new ArrayList<>();
        collect(page.getWindow().getDecorView(), WebView.class, web);
        assertEquals(lastStarted.getStringExtra("url"), shadowOf(web.get(0)).getLastLoadedUrl());
    }

    @Test
    public void logoutClearsTheUserAndAnswersTheScript() throws Exception {
        start();
        GameUser user = new GameUser();
        user.setUid("u1");
        GameUSDK.getInstance().setGameUser(user);
        // The script is answered asynchronously, so the test waits for a bridge call past the
        // count taken here.
        int before = Cocos2dxLuaJavaBridge.calls.size();
        ChannelAndroid.logout("");
        SdkServer.waitFor(() -> Cocos2dxLuaJavaBridge.calls.size() > before);
        assertEquals("onLogoutRespone", Cocos2dxLuaJavaBridge.calls.get(before)[0]);
        // The script engine is only called on its GL thread.
        assertEquals("GLThread", Cocos2dxLuaJavaBridge.calls.get(before)[2]);
        // After logout the current user's uid reads as an empty string, not null.
        assertEquals("", GameUSDK.getInstance().getGameUser().getUid());
    }

    @Test
    public void backKeyExitAsksThenFinishesTheGame() throws Exception {
        AppActivity activity = start();
        // keyBackActivity opens a dialog; its confirm button is found by its visible text.
        ChannelAndroid.extenInter("keyBackActivity", "");
        ShadowLooper.idleMainLooper();
        View confirm = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        confirm.performClick();
        // Idling for one second runs the delayed work posted by the confirm click, after which the
        // activity is finishing.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search that returns the first TextView, buttons included, whose text equals the
     * given string, or null.
     */
    private static View withText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Static and overwritten by each match in nextStarted, so it holds the intent of the most
     * recently matched activity.
     */
    private static Intent lastStarted;

    /**
     * Pulls intents off the application's started-activity queue until one targets the given
     * class; intents that don't match are dropped, so a later call cannot see them. Returns null
     * once the queue is empty.
     */
    private static Intent nextStarted(Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                lastStarted = intent;
                return intent;
            }
        }
        return null;
    }

    /**
     * Collects every view of the type in the dialog's tree in depth-first order, so index 0 is the
     * first in layout order.
     */
    private static <T extends View> List<T> find(Dialog dialog, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * The view is checked before its children, so a matching parent comes before its matching
     * descendants.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * Setting SDKUtil's static lastClickTime to 0 by reflection keeps the next pay from being
     * dropped as a repeat; if the field is renamed, getDeclaredField throws NoSuchFieldException.
     */
    private static void allowNextTap() throws Exception {
        java.lang.reflect.Field last = com.gamesdk.baselibs.utils.SDKUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }
}
