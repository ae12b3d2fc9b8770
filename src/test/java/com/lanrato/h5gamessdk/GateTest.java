/*
 * Drives a phone login through the test server and checks each gate that can stand between the
 * login answer and the game's callback: a cdkey prompt, a real-name form, a verifying dialog that
 * polls, an anti-addiction dialog and face verification. Tests register the server's answers
 * first, start a login with phoneLoginAnswered, then wait with latest for the gate's dialog. Where
 * a gate takes input they fill and click its views. The login Result's code stays null while a
 * gate holds the login. Waits poll through SdkTestServer.waitFor because the SDK answers on other
 * threads.
 */
package com.lanrato.h5gamessdk;

import android.app.Dialog;
import android.widget.EditText;

import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.cynono.face.recognition.network.ICallback;
import com.lanrato.SdkTestBase;
import com.lanrato.SdkTestServer;
import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.view.CdkeyDialog;
import com.lanrato.h5gamessdk.view.SQAntiAddictionDialog;
import com.lanrato.h5gamessdk.view.SQInRealNameDialog;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The gates between a server's login answer and the game's login callback. */
public class GateTest extends SdkTestBase {

    /**
     * Registers the login answer before any login starts. sqSDKLogin then sets a fresh Result as
     * the game's login callback before phoneLogin runs, so the outcome lands in that Result. The
     * SDKCallback given to phoneLogin ignores both outcomes, and tests read the Result instead.
     * Returns once the server has recorded exactly one phone-login request. The answer may still
     * be in handling, so callers wait again for what they expect.
     */
    private Result phoneLoginAnswered(String loginAnswer) {
        server.answer("PHONE_LOGIN_URL", loginAnswer);
        Result login = new Result();
        SQGamesSDK.getInstance().sqSDKLogin(game, login);
        LoginManager.getInstance().phoneLogin(game, "13800000000", "123456", new SDKCallback() {
            @Override
            public void onFinished(String info) {
            }

            @Override
            public void onFailure() {
            }
        });
        SdkTestServer.waitFor(() -> server.requests("PHONE_LOGIN_URL").size() == 1);
        return login;
    }

    /**
     * Splices extra members into LOGIN_OK right after the app_pst member. For example, passing
     * "xwsm":"1" turns "app_pst":"PST1", into "app_pst":"PST1","xwsm":"1",. If LOGIN_OK lacks that
     * exact text, the replace changes nothing and the plain answer comes back.
     */
    private static String loginWith(String extraData) {
        return LOGIN_OK.replace("\"app_pst\":\"PST1\",", "\"app_pst\":\"PST1\"," + extraData + ",");
    }

    /**
     * Looks only at the dialog Robolectric last recorded. It returns null both when a different
     * dialog came later and when the wanted one was dismissed, so waiting on it waits until the
     * gate's dialog is on top and showing.
     */
    private static <T extends Dialog> T latest(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return type.isInstance(dialog) && dialog.isShowing() ? type.cast(dialog) : null;
    }

    /**
     * Both wait conditions matter. A new INIT_URL request alone does not mean its answer was
     * applied, and the flag alone may already hold from earlier state. For example,
     * initWithCdkey(0) waits for a fresh request and for the flag to read false.
     */
    private void initWithCdkey(int isOpen) {
        int before = server.requests("INIT_URL").size();
        server.answer("INIT_URL", "{\"code\":1,\"data\":{\"cdkeyConfig\":{\"is_open\":" + isOpen + "}}}");
        InitConfigManager.getInstance().init(game);
        SdkTestServer.waitFor(() -> server.requests("INIT_URL").size() > before
                && InitConfigManager.getInstance().isCdkeyFeatureEnabled() == (isOpen == 1));
    }

    @Test
    public void cdkeyHoldsTheLoginUntilAKeyIsActivated() {
        initWithCdkey(1);
        try {
            server.answer("URL_CHECK_NEED_CDKEY", "{\"code\":0}");
            // Accepts KEY-1 under either parameter name, active_key or cdkey, and rejects any
            // other key with code 0 and a message.
            server.answer("URL_CHECK_CDKEY", params -> "KEY-1".equals(params.get("active_key")) || "KEY-1".equals(params.get("cdkey"))
                    ? "{\"code\":1}" : "{\"code\":0,\"msg\":\"bad key\"}");
            Result login = phoneLoginAnswered(LOGIN_OK);
            SdkTestServer.waitFor(() -> latest(CdkeyDialog.class) != null);
            // The cdkey dialog is up but the game's Result is still empty, so the login is held.
            assertNull(login.code);
            assertEquals("42", server.requests("URL_CHECK_NEED_CDKEY").get(0).params.get("uid"));

            CdkeyDialog dialog = latest(CdkeyDialog.class);
            ((EditText) dialog.findViewById(id("cdkey_content"))).setText("KEY-1");
            dialog.findViewById(id("confirm")).performClick();

            // Only after the accepted key does the held login reach the game's Result.
            SdkTestServer.waitFor(() -> login.code != null);
            assertEquals(Integer.valueOf(10000), login.code);
        } finally {
            // The cdkey flag lives in the InitConfigManager singleton, so it is switched off again
            // here even when an assertion fails.
            initWithCdkey(0);
        }
    }

    @Test
    public void anUnverifiedUserLogsInOnlyAfterRealNameVerification() {
        // Answers the form's submission with code 1, a new app_pst and xncd.
        server.answer("URL_REALNAME_AUTH", "{\"code\":1,\"msg\":\"ok\",\"data\":{\"app_pst\":\"PST2\",\"xncd\":\"X2\"}}");
        Result login = phoneLoginAnswered(loginWith("\"xwsm\":\"1\""));
        SdkTestServer.waitFor(() -> latest(SQRealNameDialog.class) != null);
        assertNull(login.code);

        SQRealNameDialog dialog = latest(SQRealNameDialog.class);
        type(dialog.findViewById(id("realname_edit")), "Zhang San");
        type(dialog.findViewById(id("idcard_edit")), "110101199001011234");
        dialog.findViewById(id("btn_realname")).performClick();

        SdkTestServer.waitFor(() -> login.code != null);
        assertEquals(Integer.valueOf(10000), login.code);
        // The id card number must be among the submitted parameters, and the form must close once
        // the login goes through.
        assertTrue(server.requests("URL_REALNAME_AUTH").get(0).params.containsKey("idcard"));
        assertTrue(!dialog.isShowing());
    }

    /**
     * A submission still being verified shows the waiting dialog, which asks for the status once a
     * minute; once the player switches account, the answer to a pending ask starts no more asks.
     */
    @Test
    public void theVerifyingDialogAsksNoMoreOnceClosed() throws Exception {
        // statusAsked tells the test that a status ask has reached the server. statusAnswer holds
        // that ask's answer back until the test releases it, so the switch-account click lands
        // while the ask is pending.
        CountDownLatch statusAsked = new CountDownLatch(1);
        CountDownLatch statusAnswer = new CountDownLatch(1);
        // A request without check=1 is the form's submission and gets code 201, which brings up
        // the waiting dialog. Requests with check=1 are status asks.
        server.answer("URL_REALNAME_AUTH", params -> {
            if (!"1".equals(params.get("check"))) {
                return "{\"code\":201,\"msg\":\"verifying\"}";
            }
            statusAsked.countDown();
            try {
                // The await's result is ignored, so after ten seconds the ask is answered anyway.
                statusAnswer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return "{\"code\":1000,\"msg\":\"\",\"data\":{\"idcard_status\":0}}";
        });
        SQGamesSDK.getInstance().sqSDKBackLoginViewListener(new Result());
        phoneLoginAnswered(loginWith("\"xwsm\":\"1\""));
        SdkTestServer.waitFor(() -> latest(SQRealNameDialog.class) != null);
        SQRealNameDialog form = latest(SQRealNameDialog.class);
        type(form.findViewById(id("realname_edit")), "Zhang San");
        type(form.findViewById(id("idcard_edit")), "110101199001011234");
        form.findViewById(id("btn_realname")).performClick();
        SdkTestServer.waitFor(() -> latest(SQInRealNameDialog.class) != null);

        SQInRealNameDialog verifying = latest(SQInRealNameDialog.class);
        // Moves the main looper's clock past one minute so the dialog's timed status ask goes out.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        SdkTestServer.waitFor(() -> statusAsked.getCount() == 0);
        // Switches account while the status ask is still blocked in the server handler.
        verifying.findViewById(id("switch_account")).performClick();
        statusAnswer.countDown();
        // Real time is left for the late answer to be handled on its thread before the clock moves
        // again.
        long answered = System.currentTimeMillis() + 1000;
        SdkTestServer.waitFor(() -> System.currentTimeMillis() > answered);
        // Another minute passes; a timer restarted by the late answer would now send a third
        // request.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        long asked = System.currentTimeMillis() + 1000;
        SdkTestServer.waitFor(() -> System.currentTimeMillis() > asked);

        // Two requests are expected: the submission and the single status ask.
        assertEquals(2, server.requests("URL_REALNAME_AUTH").size());
    }

    @Test
    public void aMinorUnderAntiAddictionGetsTheDialogAndNoLogin() {
        Result login = phoneLoginAnswered(loginWith("\"xfcn\":\"1\",\"swtxt\":\"limit\",\"swcot\":\"play time is over\",\"swal\":\"rules\""));
        SdkTestServer.waitFor(() -> latest(SQAntiAddictionDialog.class) != null);
        assertNull(login.code);
        // Dismissed so the anti-addiction dialog does not stay showing after the test.
        latest(SQAntiAddictionDialog.class).dismiss();
    }

    @Test
    public void faceVerificationAsksTheServerForACertifyId() {
        server.answer("URL_FACE_CERTIFY_ID", "{\"code\":1,\"data\":{\"certify_id\":\"CERT-9\"}}");
        phoneLoginAnswered(loginWith("\"face\":1,\"idcard\":\"110101199001011234\",\"name\":\"Zhang San\",\"rest\":600"));
        // The login installs a face-recognition callback; the test waits for it and then drives
        // the certify-id request through it directly.
        SdkTestServer.waitFor(() -> FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null);

        // A one-element array lets the anonymous callback store its result. onFail stores a
        // fail:-prefixed message, so the wait ends on either outcome and a failure shows its
        // message in the assertion.
        String[] certifyId = {null};
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().requestCertifyId(game,
                "110101199001011234", "Zhang San", "meta", new ICallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        certifyId[0] = result;
                    }

                    @Override
                    public void onFail(String message) {
                        certifyId[0] = "fail:" + message;
                    }
                });
        SdkTestServer.waitFor(() -> certifyId[0] != null);
        assertEquals("CERT-9", certifyId[0]);
        // The meta argument must reach the server as meta_info.
        assertEquals("meta", server.requests("URL_FACE_CERTIFY_ID").get(0).params.get("meta_info"));
    }
}
