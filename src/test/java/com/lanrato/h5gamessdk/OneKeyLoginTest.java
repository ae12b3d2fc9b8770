/*
 * Runs the one-key login from init to the login result. The test grants phone-state permissions
 * and gives the shadow telephony service a line number, then stubs the init and one-key login
 * answers. It logs in through the SDK singleton and works the authorization dialog that the login
 * activity shows. Two recursive searches walk the dialog's decor view depth-first to find its
 * checkbox and its login button.
 */
package com.lanrato.h5gamessdk;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.lanrato.SdkTestBase;
import com.lanrato.SdkTestServer;
import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-key login with the device's own number (game.cfg has the one-key keys). */
public class OneKeyLoginTest extends SdkTestBase {

    @Test
    public void theDevicesNumberLogsInWithOneTap() {
        // These are granted before anything runs, so the line number set next can be read. The
        // check on the decoded token at the end depends on it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number("13900001111");
        server.answer("PHONE_SHANYAN_LOGIN_URL", LOGIN_OK);
        // The init answer carries a syConfig with state 1. The wait that follows holds until
        // ThirdLoginManager reports support, so the login starts only after init has enabled
        // one-key login.
        server.answer("INIT_URL", "{\"code\":1,\"data\":{\"syConfig\":{\"state\":1}}}");
        try {
            SQGamesSDK.getInstance().sqSDKInit(game, new Result());
            SdkTestServer.waitFor(() -> ThirdLoginManager.getInstance().isSupport());

            Result login = new Result();
            SQGamesSDK.getInstance().sqSDKLogin(game, login);
            startedActivity(game, SDKLoginActivity.class);
            // Idling lets the new activity show its authorization dialog, so getLatestDialog
            // returns it.
            ShadowLooper.idleMainLooper();
            Dialog authPage = ShadowDialog.getLatestDialog();
            assertTrue(authPage.isShowing());
            // The checkbox is ticked before the button is pressed, so the login is made with the
            // terms accepted.
            find(authPage.getWindow().getDecorView(), CheckBox.class).performClick();
            loginButton(authPage.getWindow().getDecorView()).performClick();

            SdkTestServer.waitFor(() -> login.code != null);
            assertEquals(Integer.valueOf(10000), login.code);
            String token = server.requests("PHONE_SHANYAN_LOGIN_URL").get(0).params.get("token");
            // The token parameter is Base64 with no wrapping. It is decoded here to show that it
            // carries the device's number.
            String decoded = new String(android.util.Base64.decode(token, android.util.Base64.NO_WRAP));
            assertTrue(decoded, decoded.contains("13900001111"));
        } finally {
            // ThirdLoginManager is a singleton, so it is switched off even when an assertion
            // fails.
            ThirdLoginManager.getInstance().setEnabled(false);
        }
    }

    /**
     * Returns the first plain Button found depth-first, or null if there is none. CompoundButtons
     * are skipped because a CheckBox is also a Button.
     */
    private static View loginButton(View view) {
        if (view instanceof Button && !(view instanceof android.widget.CompoundButton)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = loginButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first view, the root included, that is an instance of type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
