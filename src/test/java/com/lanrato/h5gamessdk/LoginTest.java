/*
 * Walks each way into a login as a player would (phone and SMS code, quick registration, account
 * and password, a stored session, wechat, and a captcha retry) and checks the requests sent, the
 * host callback, the recorded login type and what the SDK stores. Most tests open the real login
 * screen through sqSDKLogin and click its views by id name; the wechat and captcha tests call
 * LoginManager directly. Private helpers find the code button and the text field nested inside the
 * screen's compound views.
 */
package com.lanrato.h5gamessdk;

import android.view.View;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.lanrato.SdkTestBase;
import com.lanrato.SdkTestServer;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.LoginTypeManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.model.Account;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.AccountImageDialog;
import com.lanrato.h5gamessdk.view.SQCheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends SdkTestBase {

    /**
     * sqSDKLogin both registers the host callback and starts SDKLoginActivity, which is then built
     * and resumed; idling runs whatever the screen posted while starting.
     */
    private SDKLoginActivity openLoginScreen(Result login) {
        SQGamesSDK.getInstance().sqSDKLogin(game, login);
        SDKLoginActivity screen = startedActivity(game, SDKLoginActivity.class);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void phoneAndSmsCodeLogIn() throws Exception {
        server.answer("GET_SMS_CODE_URL", "{\"code\":1,\"msg\":\"sent\"}");
        server.answer("PHONE_LOGIN_URL", LOGIN_OK);
        Result login = new Result();
        SDKLoginActivity screen = openLoginScreen(login);

        type(screen.findViewById(id("phone_edit")), "13800000000");
        ((SQCheckBox) screen.findViewById(id("agree_agreement"))).setChecked(true);
        View codeField = screen.findViewById(id("code_edit"));
        // Pressing the code button sends GET_SMS_CODE_URL carrying the phone parameter.
        clickCodeButton(codeField);
        SdkTestServer.waitFor(() -> server.requests("GET_SMS_CODE_URL").size() == 1);
        assertTrue(server.requests("GET_SMS_CODE_URL").get(0).params.containsKey("phone"));
        type(codeField, "123456");
        // The code button was just pressed, so the throttle is reset or the login tap would be
        // dropped.
        allowNextClick();
        screen.findViewById(id("login")).performClick();

        SdkTestServer.waitFor(() -> login.code != null);
        assertEquals(Integer.valueOf(10000), login.code);
        assertEquals("PST1", login.bundle.getString("app_pst"));
        SdkTestServer.Request request = server.requests("PHONE_LOGIN_URL").get(0);
        assertEquals("13800000000", request.params.get("login_account"));
        assertEquals("123456", request.params.get("phone_code"));
        // The SDK records how the login happened: phone here, and quickLogin, account, autoLogin
        // and wechat in the other tests.
        assertEquals("phone", LoginTypeManager.getLoginType());
        // The session from the answer is stored under app_pst, the same key the auto-login test
        // seeds and sees sent back.
        assertEquals("PST1", ApplicationPrefUtils.getString(game, "app_pst", ""));
    }

    @Test
    public void theGameGetsTheUserInfoOfTheLogin() {
        Result login = loginByPhone();
        // The bundle carries the userinfo fields of LOGIN_OK.
        assertEquals("42", login.bundle.getString("uid"));
        assertEquals("13800000000", login.bundle.getString("login_account"));
    }

    @Test
    public void quickRegistrationLogsInAndOffersTheAccountScreenshot() {
        server.answer("GET_AUTOSET_ACCOUNT", "{\"code\":1,\"data\":{\"account\":\"tgzh1234\"}}");
        server.answer("REGISTER_URL", LOGIN_OK);
        Result login = new Result();
        SDKLoginActivity screen = openLoginScreen(login);
        screen.findViewById(id("rapid_registration")).performClick();
        ShadowLooper.idleMainLooper();
        SdkTestServer.waitFor(() -> server.requests("GET_AUTOSET_ACCOUNT").size() == 1);
        // Waits until the fetched account has been filled into the account field; firstText
        // reaches the EditText nested inside it.
        SdkTestServer.waitFor(() -> ((TextView) firstText(screen.findViewById(id("account_edit")))).getText().length() > 0);

        ((SQCheckBox) screen.findViewById(id("agree_agreement"))).setChecked(true);
        screen.findViewById(id("register")).performClick();

        SdkTestServer.waitFor(() -> login.code != null);
        assertEquals(Integer.valueOf(10000), login.code);
        // Registration sends the fetched account, which the test never typed.
        assertEquals("tgzh1234", server.requests("REGISTER_URL").get(0).params.get("login_account"));
        assertEquals("quickLogin", LoginTypeManager.getLoginType());
        // After the login succeeds an AccountImageDialog is expected to be shown.
        SdkTestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AccountImageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void accountAndPasswordLogInAndSaveTheAccount() throws Exception {
        server.answer("LOGIN_URL", LOGIN_OK);
        Result login = new Result();
        SDKLoginActivity screen = openLoginScreen(login);
        // Opens the account form whose fields are filled next.
        screen.findViewById(id("account_login")).performClick();
        ShadowLooper.idleMainLooper();

        type(screen.findViewById(id("account_edit")), "player42");
        type(screen.findViewById(id("password_edit")), "secret123");
        ((SQCheckBox) screen.findViewById(id("agree_agreement"))).setChecked(true);
        // Reset because the account_login tap just happened.
        allowNextClick();
        screen.findViewById(id("login")).performClick();

        SdkTestServer.waitFor(() -> login.code != null);
        assertEquals(Integer.valueOf(10000), login.code);
        assertEquals("player42", server.requests("LOGIN_URL").get(0).params.get("login_account"));
        assertEquals("account", LoginTypeManager.getLoginType());
        // Polled, since the account may be saved after the callback; the saved list's first entry
        // must name the account.
        SdkTestServer.waitFor(() -> {
            List<Account> saved = AccountManager.getInstance().getAccountsList(game);
            return !saved.isEmpty() && "player42".equals(saved.get(0).getName());
        });
    }

    @Test
    public void aStoredSessionLogsInAutomatically() {
        // Seeded before the screen opens, so the screen finds a session and logs in with no input.
        ApplicationPrefUtils.setString(game, "app_pst", "OLD_PST");
        server.answer("AUTO_LOGIN_URL", LOGIN_OK);
        Result login = new Result();
        SDKLoginActivity screen = openLoginScreen(login);

        SdkTestServer.waitFor(() -> login.code != null);
        assertEquals(Integer.valueOf(10000), login.code);
        assertEquals("OLD_PST", server.requests("AUTO_LOGIN_URL").get(0).params.get("app_pst"));
        assertEquals("autoLogin", LoginTypeManager.getLoginType());
        // The screen finishes itself once the auto-login succeeds.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wechatLoginIsRecordedAsWechat() {
        server.answer("FX_WECHAT_LOGIN_URL", LOGIN_OK);
        Result login = new Result();
        SQGamesSDK.getInstance().sqSDKLogin(game, login);
        boolean[] finished = {false};
        // The code goes straight to LoginManager and is sent as oauth_code.
        LoginManager.getInstance().wechatLogin(game, "wx-code", new SDKCallback() {
            @Override
            public void onFinished(String info) {
                finished[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });

        // Waits for both the manager's callback and the host callback, since each is set
        // separately.
        SdkTestServer.waitFor(() -> finished[0] && login.code != null);
        assertEquals("wx-code", server.requests("FX_WECHAT_LOGIN_URL").get(0).params.get("oauth_code"));
        assertEquals("wechat", LoginTypeManager.getLoginType());
        assertTrue(UserInformation.getInstance().isLogin());
    }

    @Test
    public void aCaptchaAnswerOpensTheCaptchaPageAndTheLoginIsRetriedWithItsTicket() {
        // Answers code 110403 until a request carries img_ticket T1, then returns LOGIN_OK.
        server.answer("LOGIN_URL", params -> "T1".equals(params.get("img_ticket"))
                ? LOGIN_OK : "{\"code\":110403,\"msg\":\"captcha\"}");
        Result login = new Result();
        SQGamesSDK.getInstance().sqSDKLogin(game, login);
        // Discards the login screen's intent so the next one read is whatever the refused login
        // starts.
        shadowOf(game).getNextStartedActivity();
        LoginManager.getInstance().normalLogin(game, "player42", "secret123", "", new SDKCallback() {
            @Override
            public void onFinished(String info) {
            }

            @Override
            public void onFailure() {
            }
        });
        SdkTestServer.waitFor(() -> server.requests("LOGIN_URL").size() == 1);
        // The 110403 answer opens IdentifyCodeWebViewActivity and holds back the host callback.
        android.content.Intent captcha = shadowOf(game).getNextStartedActivity();
        assertEquals(com.cynono.anit.brush.activity.IdentifyCodeWebViewActivity.class.getName(), captcha.getComponent().getClassName());
        assertEquals(null, login.code);

        // The captcha page hands its result to the SDK's identify callback.
        com.cynono.anit.brush.data.IdentifyResult passed = new com.cynono.anit.brush.data.IdentifyResult();
        passed.setRet(0);
        passed.setAppId("A1");
        passed.setTicket("T1");
        passed.setRandStr("R1");
        // ret 0 with ticket T1 makes the SDK resend the login carrying the ticket and random
        // string, so the answer function now returns LOGIN_OK.
        com.cynono.anit.brush.manager.AntiBrushManager.getInstance().getIdentifyCallback().getIdentifyResult(passed);

        SdkTestServer.waitFor(() -> login.code != null);
        assertEquals(Integer.valueOf(10000), login.code);
        // Index 1 is the retried request; index 0 was the refused one.
        assertEquals("R1", server.requests("LOGIN_URL").get(1).params.get("img_randstr"));
    }

    private static void clickCodeButton(View codeField) {
        // The code button is the field's clickable text next to the input.
        View button = findClickableText(codeField);
        assertNotNull(button);
        button.performClick();
    }

    /**
     * Depth-first search for a TextView that is not an EditText and has a click listener; null if
     * there is none.
     */
    private static View findClickableText(View view) {
        if (view instanceof TextView && !(view instanceof android.widget.EditText) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findClickableText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first: returns the view itself if it is an EditText, else the first EditText among its
     * descendants, or null.
     */
    private static View firstText(View view) {
        if (view instanceof android.widget.EditText) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
