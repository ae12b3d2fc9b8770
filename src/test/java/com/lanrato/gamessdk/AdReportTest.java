/*
 * Checks that an account registration reaches the reporter's event log: after init and a login
 * request, register runs against a REGISTER_URL answer and the events logged since then are
 * searched for it.
 */
package com.lanrato.gamessdk;

import com.bytedance.applog.AppLog;
import com.lanrato.SdkTestBase;
import com.lanrato.SdkTestServer;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** The ad-attribution reporter chosen by channel.cfg (SDK_IS_JRTT=1: JRTT) gets the SDK's reports. */
public class AdReportTest extends SdkTestBase {

    @Test
    public void aRegistrationIsReportedToTheChannelsReporter() {
        SQGamesSDK.getInstance().sqSDKInit(game, new Result());
        server.answer("REGISTER_URL", LOGIN_OK);
        Result login = new Result();
        SQGamesSDK.getInstance().sqSDKLogin(game, login);
        // Only events logged after this count are searched, so earlier reports cannot satisfy the
        // check.
        int before = AppLog.getEvents().size();

        LoginManager.getInstance().register(game, "tgzh1234", "", "", "", "pass123456", new SDKCallback() {
            @Override
            public void onFinished(String info) {
            }

            @Override
            public void onFailure() {
            }
        });

        SdkTestServer.waitFor(() -> login.code != null);
        List<String> events = AppLog.getEvents().subList(before, AppLog.getEvents().size());
        boolean registered = false;
        for (String event : events) {
            // Matches an event string that begins "register " and carries "method":"account"; the
            // events list is the failure message.
            registered |= event.startsWith("register ") && event.contains("\"method\":\"account\"");
        }
        assertTrue(events.toString(), registered);
    }
}
