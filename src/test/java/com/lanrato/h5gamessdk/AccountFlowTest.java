/*
 * Drives the session calls a game makes after login (role reports, logout, switching account from
 * the user centre, exit) and checks the server requests, stored session and host callbacks each
 * one produces.
 */
package com.lanrato.h5gamessdk;

import android.app.Dialog;
import android.os.Bundle;

import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.lanrato.SdkTestBase;
import com.lanrato.SdkTestServer;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Role reports, logout, back to login and exit, as the game calls them. */
public class AccountFlowTest extends SdkTestBase {

    @Test
    public void roleReportsGoToTheReportServerWithTheRole() {
        loginByPhone();
        Bundle role = new Bundle();
        role.putInt("dataType", 1002);
        role.putString("serverId", "s1");
        role.putString("serverName", "Server 1");
        role.putString("roleId", "r7");
        role.putString("roleName", "Hero");
        role.putString("roleLevel", "1");

        // The same bundle is sent twice with only dataType changed, and the two together must
        // yield exactly one create-role and one enter-game report.
        SQGamesSDK.getInstance().sqSDKReportRoleInfo(game, role);
        role.putInt("dataType", 1003);
        SQGamesSDK.getInstance().sqSDKReportRoleInfo(game, role);

        SdkTestServer.waitFor(() -> server.requests("DATA_REPORT_CREATE_ROLE").size() == 1
                && server.requests("DATA_REPORT_ENTER_GAME").size() == 1);
        SdkTestServer.Request created = server.requests("DATA_REPORT_CREATE_ROLE").get(0);
        assertEquals("s1", created.params.get("server_id"));
        assertEquals("r7", created.params.get("role_id"));
        // uid comes from the login answer, not from the bundle.
        assertEquals("42", created.params.get("uid"));
    }

    @Test
    public void logoutClearsTheSessionAndASecondLogoutFails() {
        loginByPhone();
        Result logout = new Result();
        SQGamesSDK.getInstance().sqSDKLogout(game, logout);

        assertEquals(Integer.valueOf(10000), logout.code);
        assertFalse(UserInformation.getInstance().isLogin());
        assertEquals("", ApplicationPrefUtils.getString(game, "app_pst", ""));

        // This logout runs with no session left, and checks the code returned for that case.
        Result again = new Result();
        SQGamesSDK.getInstance().sqSDKLogout(game, again);
        assertEquals(Integer.valueOf(-10003), again.code);
    }

    @Test
    public void switchingAccountFromTheUserCentreGoesBackToLogin() {
        loginByPhone();
        Result backToLogin = new Result();
        // The back-to-login listener is registered before the centre opens, so the logout
        // confirmation reports to it.
        SQGamesSDK.getInstance().sqSDKBackLoginViewListener(backToLogin);
        SQGamesSDK.getInstance().sqOpenUserCenter(game, 1);
        // Lets the centre's window be added before it is searched.
        ShadowLooper.idleMainLooper();
        android.view.View logoutButton = inWindows(game, "sdk_float_dialog_btn_logout");
        assertTrue(logoutButton.isShown());

        logoutButton.performClick();
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof SQAlertDialog);
        // Confirming calls back at once; the assertions follow without idling the looper.
        confirm.findViewById(id("positive")).performClick();

        assertEquals(Integer.valueOf(10000), backToLogin.code);
        assertFalse(UserInformation.getInstance().isLogin());
    }

    @Test
    public void exitAsksFirstAndThenTellsTheGame() {
        Result exit = new Result();
        SQGamesSDK.getInstance().sqSDKExit(game, exit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof SQAlertDialog);

        confirm.findViewById(id("positive")).performClick();
        // Right after confirming the game has heard nothing; the exit callback arrives, with code
        // 0, only after the main looper's clock moves on by 700 ms.
        assertNull(exit.code);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(Integer.valueOf(0), exit.code);
    }
}
