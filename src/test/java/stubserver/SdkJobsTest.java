/*
 * Runs whole SDK flows under Robolectric from the app's start activity against StubServer, which
 * is started before each test and stopped after it. The tests act as a player would: they call the
 * ChannelAndroid entry points, click views found by resource name, feed JSON into web pages
 * through their JS bridge, and read the SDK's answers from the calls that Cocos2dxLuaJavaBridge
 * records. The server answers on other threads, so each step waits through waitFor, which pumps
 * the main looper until a condition holds or fifteen seconds pass. The helpers share static state:
 * the SDK's last click time, Robolectric's lists of shown dialogs and started activities, and the
 * bridge's call list, which scriptCall clears.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.aliyun.aliyunface.api.ZIMFacade;
import com.cynono.anit.brush.activity.IdentifyCodeWebViewActivity;
import com.cynono.face.recognition.activity.RecognitionMainActivity;
import com.cynono.face.recognition.activity.RecognitionResultActivity;
import com.galrotor.base.permissions.RequestPermissionsActivity;
import com.game.usdk.GameUSDK;
import com.game.usdk.plugin.share.ShareCore;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.view.AccountImageDialog;
import com.lanrato.h5gamessdk.view.SQCheckBox;
import com.m2.m2frame.AppActivity;
import com.m2.sdk.ChannelAndroid;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The SDK jobs from the app's start (manifest Application + AppActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * One run of the app, as a player goes through it (the SDKs keep their state in singletons,
     * so the jobs share one run): init with the server's splash screen, notice and update, phone
     * login of a new player through real name and the token check, role report, a share with the
     * server's share parameters, an unpaid and a paid order, logout, an account login that needs
     * the captcha page, auto login on the next start, registration under the proposed name with its
     * account picture, a minor within the hours minors may play and one stopped by the rule, exit.
     */
    @Test
    public void theSdkJobsRunAgainstTheStandInFromTheAppsStart() throws Exception {
        // Tells the server what to answer for notice, update, splash and splash time, and adds an
        // account with a real name for the later wrong-password and captcha login.
        StubServer.set("notice", "维护公告：今晚 22:00 停服维护");
        StubServer.set("update.versionCode", "999999");
        StubServer.set("splash", "出版单位：示例出版社");
        StubServer.set("splash.time", "500");
        StubServer.addAccount("player42", "secret123", "李四", idCard("19850505"));

        // init: the splash screen shows for its time; the notice and the newer package are shown, and the login waits for them
        AppActivity app = startApp();
        // The two waits must run in this order: first the splash dialog appears, then it is gone
        // while the notice and the update dialog (found by its version number) are both showing.
        waitFor(() -> shownDialogWith("出版单位：示例出版社") != null);
        waitFor(() -> shownDialogWith("出版单位：示例出版社") == null && shownDialogWith("维护公告") != null && shownDialogWith("999999") != null);
        ChannelAndroid.login("");
        idle(300);
        // getNextStartedActivity takes the intent off the queue; null or any screen other than the
        // login screen shows that the login did not open while the dialogs were up.
        Intent waiting = shadowOf(app).getNextStartedActivity(); // the cloud game screen the start opens, not the login
        assertTrue(waiting == null || !SDKLoginActivity.class.getName().equals(waiting.getComponent().getClassName()));
        shownDialogWith("999999").findViewById(id("img_dialog_close")).performClick();
        shownDialogWith("维护公告").findViewById(id("btn_ok")).performClick();
        // The login screen only starts once both dialogs have been closed.
        SDKLoginActivity screen = started(app, SDKLoginActivity.class);
        // Sets the offered version to 0, so later starts of the app in this test see no newer
        // package.
        StubServer.set("update.versionCode", "0");

        // phone + SMS code; a new player has no real name yet, so the login waits on that dialog
        type(screen.findViewById(id("phone_edit")), "13800000001");
        ((SQCheckBox) screen.findViewById(id("agree_agreement"))).setChecked(true);
        View codeField = screen.findViewById(id("code_edit"));
        // The SDK ignores a click that comes too soon after the last one, so the stored click time
        // is cleared before every click that matters.
        resetFastClick();
        clickable(codeField).performClick();
        // The server stores the code it sends for this number; the test reads that code and types
        // it, as the player would type the SMS.
        waitFor(() -> StubServer.smsCode("13800000001") != null);
        type(codeField, StubServer.smsCode("13800000001"));
        resetFastClick();
        screen.findViewById(id("login")).performClick();
        giveRealName("张三", idCard("19900101"));
        // then the unified SDK checks the token with the server
        JSONObject login = scriptCall("onLoginRespone");
        assertEquals(0, login.getInt("code"));
        assertEquals("13800000001", login.getString("uname"));

        ChannelAndroid.extenInter("submitRoleInfo", "{\"serverId\":\"7\",\"serverName\":\"s7\",\"roleId\":\"r1\","
                + "\"roleName\":\"hero\",\"roleLevel\":\"3\",\"gameAction\":\"createRole\"}");
        // The role report is done once the server has recorded role r1 under this player.
        waitFor(() -> StubServer.roles("13800000001").containsKey("r1"));

        // a page the game opens shares to WeChat: the share parameters (the app id) come from the server
        ChannelAndroid.extenInter("openSDKWebView", "{\"url\":\"https://h5.sdk-host.example/share.html\"}");
        WebView sharePage = (WebView) find(started(app, WebViewActivity.class).getWindow().getDecorView(), WebView.class, false);
        pageCall(sharePage, "sdkShare", "{\"scene\":1,\"type\":1,\"config\":{\"text\":{\"content\":\"来玩\",\"desc\":\"邀请\"}}}");
        waitFor(() -> ShareCore.instance().getShareOptions() != null);
        // The expected app id is "wx" followed by the first 16 hex characters of the MD5 of
        // "share" plus the SDK's app id, the value this test expects the server to return.
        assertEquals("wx" + StubServer.md5("share" + GameUSDK.getInstance().getAppId()).substring(0, 16),
                ShareCore.instance().getShareOptions().getAppId());

        // the player closes the pay page without paying: the pay server has the order unpaid
        payPage(app, "cp-1").pause().stop().destroy();
        assertTrue(scriptCall("onPayRespone").getInt("code") != 0);
        // then pays on the page's wallet choice: the server makes the order and its wallet order
        PayTask.setUserConfirmsPayment(true);
        try {
            ActivityController<WebViewActivity> page = payPage(app, "cp-2");
            WebView view = (WebView) find(page.get().getWindow().getDecorView(), WebView.class, false);
            // Takes the payment data that the page source declares between "var PAYMENT = " and
            // ";" and hands it to sdkPaymentType, as the page's own script would.
            pageCall(view, "sdkPaymentType", between(fetch(shadowOf(view).getLastLoadedUrl()), "var PAYMENT = ", ";"));
            assertEquals(0, scriptCall("onPayRespone").getInt("code"));
        } finally {
            PayTask.setUserConfirmsPayment(false);
        }
        // the wallet's pay notice has the pay server's order paid
        assertEquals(1, new JSONObject(fetch("https://apipayh5.vendor.example/index.php?c=order_android_sdk&a=get_order_status&order_no=cp-2"))
                .getInt("code"));

        logout();

        // a wrong password makes the server ask for the captcha on the next try
        screen = accountLogin(app, "player42", "wrong999");
        // Counting exactly one act_login request makes sure only the wrong try has been sent; the
        // idle afterwards lets the SDK handle the server's answer before the password is changed.
        waitFor(() -> StubServer.requests().stream().filter(r -> r.contains("c=api-login&a=act_login")).count() == 1);
        idle(500);
        type(screen.findViewById(id("password_edit")), "secret123");
        resetFastClick();
        screen.findViewById(id("login")).performClick();
        // The captcha page is started from the login screen, so its intent is looked for there
        // first.
        IdentifyCodeWebViewActivity captcha = started(screen, IdentifyCodeWebViewActivity.class);
        WebView page = (WebView) find(captcha.getWindow().getDecorView(), WebView.class, false);
        pageCall(page, "sdkCaptchaData", between(fetch(shadowOf(page).getLastLoadedUrl()), "var CAPTCHA = ", ";"));
        login = scriptCall("onLoginRespone");
        assertEquals("player42", login.getString("uname"));

        // the next start logs in with the stored session
        AppActivity next = startApp();
        ChannelAndroid.login("");
        started(next, SDKLoginActivity.class);
        // The same uid shows that the stored session was used and no new account was made.
        assertEquals(login.getString("uid"), scriptCall("onLoginRespone").getString("uid"));

        // registration: the server proposes a free account name, its account picture is shown and saved, the new player then gives a real name
        logout();
        resetFastClick();
        ChannelAndroid.login("");
        screen = started(next, SDKLoginActivity.class);
        screen.findViewById(id("rapid_registration")).performClick();
        View window = screen.getWindow().getDecorView();
        // Waits until the server's proposed name, which starts with "tgzh", has been filled into a
        // field of the registration screen.
        waitFor(() -> fieldStartingWith(window, "tgzh") != null);
        String proposed = fieldStartingWith(window, "tgzh").getText().toString();
        type(screen.findViewById(id("password_edit")), "pass1234");
        ((SQCheckBox) screen.findViewById(id("agree_agreement"))).setChecked(true);
        resetFastClick();
        screen.findViewById(id("register")).performClick();
        // The dialog that shows the proposed name must be the account picture dialog, not some
        // other dialog that contains that text.
        waitFor(() -> shownDialogWith(proposed) instanceof AccountImageDialog);
        // Saving the picture goes through the permission screen before the file is written.
        started(next, RequestPermissionsActivity.class);
        File pictures = next.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Exactly one file in the app's pictures folder means the account picture was saved once.
        waitFor(() -> pictures.list() != null && pictures.list().length == 1);
        giveRealName("王小二", idCard("19951212"));
        assertEquals(proposed, scriptCall("onLoginRespone").getString("uname"));

        // a minor within the hours minors may play (a Friday, 20:15): the tips tell the time left, and the login goes on
        StubServer.addAccount("kid02", "secret123", "小红", idCard("20120101"));
        // Moves the server's clock to a time inside the hours minors may play, so the tips show 45
        // minutes left and the login goes on.
        StubServer.set("now", "2026-12-18T20:15+08:00[Asia/Shanghai]");
        logout();
        accountLogin(next, "kid02", "secret123");
        waitFor(() -> shownDialogWith("本时段还可游戏 45 分钟") != null);
        assertEquals("kid02", scriptCall("onLoginRespone").getString("uname"));
        shownDialogWith("本时段还可游戏 45 分钟").findViewById(id("btn_ok")).performClick();

        // a minor out of the hours minors may play: the login stops at the anti-addiction notice
        StubServer.addAccount("kid01", "secret123", "小明", idCard("20150101"));
        // Moves the server's clock to a time outside the hours minors may play, so the login stops
        // at the notice.
        StubServer.set("now", "2026-12-14T10:00+08:00[Asia/Shanghai]");
        logout();
        accountLogin(next, "kid01", "secret123");
        waitFor(() -> shownDialogWith("未成年人") != null);
        // Idles a little longer so that a late login answer would show up before the check for no
        // answer.
        idle(300);
        assertNull(lastScriptCall("onLoginRespone"));

        // Counting the dialogs first lets the wait tell the exit dialog that the back key brings
        // up apart from the alerts that were already shown.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ChannelAndroid.extenInter("keyBackActivity", "");
        waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs && confirmButton() != null);
        confirmButton().performClick();
        // Confirming exit finishes the app's activity.
        waitFor(next::isFinishing);
    }

    /** One-key login, which the server offers: the SIM's number logs in with one tap. */
    @Test
    public void oneKeyLoginLogsInTheSimsNumber() throws Exception {
        // Turns on the server's one-key offer and adds an account under the SIM's number with no
        // password.
        StubServer.set("onekey", "1");
        StubServer.addAccount("13900001111", null, "钱七", idCard("19920202"));
        // Grants the phone-number permission and sets the SIM's line number, so the SDK can read
        // the number on the device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setLine1Number("13900001111");
        AppActivity app = startApp();
        waitFor(ThirdLoginManager.getInstance()::isSupport);

        ChannelAndroid.login("");
        started(app, SDKLoginActivity.class);
        // The auth dialog shows the number masked; it is found by that masked text.
        waitFor(() -> shownDialogWith("139****1111") != null);
        View authPage = shownDialogWith("139****1111").getWindow().getDecorView();
        ((CheckBox) find(authPage, CheckBox.class, false)).setChecked(true);
        clickable(authPage).performClick();
        assertEquals("13900001111", scriptCall("onLoginRespone").getString("uname"));
    }

    /**
     * Face verification, which the server asks for at this account's login: the stand-in face
     * engine's system error shows the failure screen; once the user passes (the test's own call)
     * the verification succeeds and the player goes back to the logged-in game.
     */
    @Test
    public void faceVerificationAskedAtLoginFailsThenPasses() throws Exception {
        StubServer.addAccount("face01", "secret123", "赵六", idCard("19800101"));
        // Marks this account on the server so that its login asks for face verification.
        StubServer.set("face.face01", "2");
        AppActivity app = startApp();
        // The camera permission is granted in advance; the start button still passes through the
        // permission screen, as verify expects.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        accountLogin(app, "face01", "secret123");
        waitFor(() -> shownView("tv_recognition_dialog_confirm") != null);
        shownView("tv_recognition_dialog_confirm").performClick();
        RecognitionMainActivity main = started(app, RecognitionMainActivity.class);
        ((CheckBox) main.findViewById(id("cb_recognition_main_agree"))).setChecked(true);

        // The first verification fails, so the result screen offers to leave the account.
        RecognitionResultActivity failed = verify(main);
        assertEquals(View.VISIBLE, failed.findViewById(id("btn_recognition_result_exit_account")).getVisibility());
        // From here the face check passes; the flag is reset in finally so other tests see the
        // default again.
        ZIMFacade.setUserPassesVerification(true);
        try {
            failed.findViewById(id("btn_recognition_result_retry")).performClick();
            // Robolectric does not deliver results between activities it built separately, so the
            // result screen's intent and result code are handed back to the face screen by hand.
            shadowOf(main).receiveResult(failed.getIntent(), shadowOf(failed).getResultCode(), null);
            RecognitionResultActivity passed = verify(main);
            assertEquals(View.VISIBLE, passed.findViewById(id("btn_recognition_result_back_game")).getVisibility());
            passed.findViewById(id("btn_recognition_result_back_game")).performClick();
            shadowOf(main).receiveResult(passed.getIntent(), shadowOf(passed).getResultCode(), null);
        } finally {
            ZIMFacade.setUserPassesVerification(false);
        }
        // Going back to the game finishes the face screen, and the login answer then reaches the
        // game script.
        assertTrue(main.isFinishing());
        assertEquals("face01", scriptCall("onLoginRespone").getString("uname"));
    }

    /** Starts a verification on the face screen (through the camera permission); its result screen. */
    private static RecognitionResultActivity verify(RecognitionMainActivity main) throws Exception {
        // Each press opens the permission screen and then the result screen; both are taken in
        // that order from the face screen's started intents.
        main.findViewById(id("btn_recognition_main_start")).performClick();
        started(main, RequestPermissionsActivity.class);
        return started(main, RecognitionResultActivity.class);
    }

    // ---------------------------------------------------------------- helpers

    /** The text field whose text starts so, or null. */
    static EditText fieldStartingWith(View view, String prefix) {
        // Searches depth first and returns the first matching field in layout order, checking the
        // view itself before its children.
        if (view instanceof EditText && ((EditText) view).getText().toString().startsWith(prefix)) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = fieldStartingWith(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Fills in and sends the real-name dialog the login waits on. */
    static void giveRealName(String name, String idCard) throws Exception {
        // A one-element array lets the waiting lambda hand out the dialog it found, because a
        // lambda can only capture effectively final locals.
        Dialog[] dialog = new Dialog[1];
        waitFor(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                // The real-name dialog is recognised by its ID card field, not by its text.
                if (shown.isShowing() && shown.findViewById(id("idcard_edit")) != null) {
                    dialog[0] = shown;
                    return true;
                }
            }
            return false;
        });
        type(dialog[0].findViewById(id("realname_edit")), name);
        type(dialog[0].findViewById(id("idcard_edit")), idCard);
        dialog[0].findViewById(id("btn_realname")).performClick();
    }

    static void logout() throws Exception {
        ChannelAndroid.logout("");
        // The logout either answers at once or first asks for confirmation, so the wait stops on
        // whichever comes first.
        waitFor(() -> lastScriptCall("onLogoutRespone") != null || confirmButton() != null);
        if (confirmButton() != null) {
            confirmButton().performClick();
        }
        // scriptCall also waits for the answer when the confirmation came first.
        assertEquals(0, scriptCall("onLogoutRespone").getInt("code"));
    }

    /** The game asks for the login; the player logs in on the account screen. */
    static SDKLoginActivity accountLogin(Activity app, String account, String password) throws Exception {
        resetFastClick();
        ChannelAndroid.login("");
        SDKLoginActivity screen = started(app, SDKLoginActivity.class);
        screen.findViewById(id("account_login")).performClick();
        // Lets the account tab's views come up before the text is typed into them.
        ShadowLooper.idleMainLooper();
        type(screen.findViewById(id("account_edit")), account);
        type(screen.findViewById(id("password_edit")), password);
        ((SQCheckBox) screen.findViewById(id("agree_agreement"))).setChecked(true);
        resetFastClick();
        screen.findViewById(id("login")).performClick();
        return screen;
    }

    /** The game pays an order: the pay server makes it and the pay page opens. */
    static ActivityController<WebViewActivity> payPage(AppActivity app, String orderId) throws Exception {
        resetFastClick();
        // Every order uses the same product, server and role; only the order id changes, and later
        // steps look it up on the pay server by that id.
        ChannelAndroid.pay("{\"iapId\":\"p6\",\"orderId\":\"" + orderId + "\",\"productId\":\"p6\",\"serverId\":\"7\","
                + "\"userId\":\"r1\",\"extendInfo\":\"x\",\"productName\":\"60 gems\",\"productDes\":\"gems\","
                + "\"orderAmount\":\"6\",\"payType\":\"alipay\",\"serverName\":\"s7\",\"roleName\":\"hero\",\"roleLevel\":\"3\",\"vipLevel\":\"0\"}");
        return startedController(app, WebViewActivity.class);
    }

    /** The shown dialog that holds the text, or null. */
    static Dialog shownDialogWith(String text) {
        // Returns the first dialog in the order the dialogs were shown that is still showing and
        // whose texts contain the given text anywhere.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && textOf(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    private static String textOf(View view) {
        // Joins the view's own text and all of its children's texts with spaces; a view that is
        // not a TextView adds nothing of its own.
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(' ').append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The confirm button of the latest shown alert, or null. */
    static View confirmButton() {
        // Alert dialogs name their confirm button with the resource id "positive".
        return shownView("positive");
    }

    /** The view of that id in the latest shown dialog that has one, or null. */
    static View shownView(String idName) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog to the oldest, so the latest dialog that is still
        // showing and has the view wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            View view = dialog.isShowing() ? dialog.findViewById(id(idName)) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    static void resetFastClick() throws Exception {
        // lastClickTime is a static field of SDKUtil, so the field is set on no instance; a value
        // of 0 makes the next click count as long after the last one.
        Field lastClick = SDKUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    /** What the web view gets at that address (through the hosts file and the build's trust store). */
    static String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until read returns a value that is not positive, then decodes the whole answer
            // as UTF-8.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        // Fails with a message when the start marker is missing; a missing end marker makes
        // substring throw instead.
        assertTrue("page lacks " + start, from >= 0);
        from += start.length();
        return text.substring(from, text.indexOf(end, from));
    }

    /** The page script's call through the JS bridge: window._dsbridge.call(method, json). */
    static String pageCall(WebView webView, String method, String json) throws Exception {
        // Gets the object the page registered as _dsbridge and invokes its call(String, String)
        // through reflection, so no compile-time type is needed.
        Object bridge = shadowOf(webView).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        return (String) call.invoke(bridge, method, json);
    }

    static AppActivity startApp() throws Exception {
        // each test's clock starts anew: the SDK's double-tap guard must not see the last test's tap
        resetFastClick();
        // Grants the phone-state and storage permissions before the start, so the start runs
        // without asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup takes the activity through create, start and resume; the idle then runs the tasks
        // the start posted.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        return startedController(from, type).get();
    }

    static <T extends Activity> ActivityController<T> startedController(Activity from, Class<T> type) throws Exception {
        Intent[] intent = new Intent[1];
        // Looks at the activity's started intents first and then at the application's; each look
        // takes the intent off its queue, so intents for other screens are dropped while waiting.
        waitFor(() -> {
            intent[0] = shadowOf(from).getNextStartedActivity();
            if (intent[0] == null) {
                intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return intent[0] != null && intent[0].getComponent().getClassName().equals(type.getName());
        });
        // Builds the started screen from its own intent, so it gets the extras that the SDK put in
        // it.
        return Robolectric.buildActivity(type, intent[0]).setup();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // On timeout the error lists the requests the server received, except those starting with
        // "datain." or "monitorclt.", to show how far the SDK got.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                StringBuilder sdkRequests = new StringBuilder();
                for (String request : StubServer.requests()) {
                    if (!request.startsWith("datain.") && !request.startsWith("monitorclt.")) {
                        sdkRequests.append(request).append('\n');
                    }
                }
                throw new AssertionError("timed out; SDK requests:\n" + sdkRequests);
            }
            // the main looper's clock follows the real time, so delayed posts come due
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // A last idle runs whatever the condition's change posted.
        ShadowLooper.idleMainLooper();
    }

    static void idle(long ms) throws InterruptedException {
        // Keeps pumping the main looper for at least the given time; with 0 ms the loop does not
        // run at all.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Waits for the SDK's next answer to the game script, and takes it. */
    static JSONObject scriptCall(String function) throws Exception {
        waitFor(() -> lastScriptCall(function) != null);
        JSONObject answer = new JSONObject(lastScriptCall(function));
        // Clears every recorded call, not only this function's, so any older answer cannot satisfy
        // the next wait.
        Cocos2dxLuaJavaBridge.calls.clear();
        return answer;
    }

    static String lastScriptCall(String function) {
        // Locks on the bridge class while reading the list; this returns the latest recorded
        // answer for the function, or null.
        synchronized (Cocos2dxLuaJavaBridge.class) {
            for (int i = Cocos2dxLuaJavaBridge.calls.size() - 1; i >= 0; i--) {
                if (Cocos2dxLuaJavaBridge.calls.get(i)[0].equals(function)) {
                    return Cocos2dxLuaJavaBridge.calls.get(i)[1];
                }
            }
        }
        return null;
    }

    /** An 18-digit id card number of someone born on that day, with its check character. */
    static String idCard(String birth) {
        // The body has 17 digits: a fixed prefix, the eight-digit birth date and the fixed
        // sequence 123. For example, idCard("19900101") weighs its digits to a sum of 126, and 126
        // % 11 = 5 picks '7', which gives 110101199001011237.
        String body = "110101" + birth + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    static int id(String name) {
        // getIdentifier returns 0 for a name the app does not have, and findViewById then finds
        // nothing.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    static void type(View view, String text) {
        // Types into the first EditText in the view's tree, which can be the view itself.
        View edit = find(view, EditText.class, false);
        assertNotNull("no text field", edit);
        ((EditText) edit).setText(text);
    }

    /** The clickable text inside a view (the code button of the code field). */
    static View clickable(View view) {
        View found = find(view, TextView.class, true);
        assertNotNull("no button", found);
        return found;
    }

    static View find(View view, Class<?> type, boolean clickableText) {
        // In clickable-text mode the type is ignored, and the first TextView that is not an
        // EditText and has a click listener matches; otherwise the view must be an instance of the
        // type.
        boolean match = clickableText ? view instanceof TextView && !(view instanceof EditText) && view.hasOnClickListeners()
                : type.isInstance(view);
        if (match) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, clickableText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
