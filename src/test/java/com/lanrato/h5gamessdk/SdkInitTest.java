/*
 * Checks that init with a server answer carrying notice and update configs reports 10000 and sets
 * the app id. The test also checks that init later shows both a notice dialog and an update
 * dialog. shown scans Robolectric's record of shown dialogs, and both dialogs are dismissed at the
 * end.
 */
package com.lanrato.h5gamessdk;

import android.app.Dialog;
import android.widget.TextView;

import com.lanrato.SdkTestBase;
import com.lanrato.SdkTestServer;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQNoticeDialog;
import com.lanrato.h5gamessdk.view.SQUpdateDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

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

        // The code is checked without waiting, so success must be reported before sqSDKInit
        // returns. Only the dialogs are waited for.
        assertEquals(Integer.valueOf(10000), init.code);
        assertEquals("1000", UserInformation.getInstance().getAppid());
        SdkTestServer.waitFor(() -> shown(SQNoticeDialog.class) != null && shown(SQUpdateDialog.class) != null);
        TextView msg = shown(SQNoticeDialog.class).findViewById(id("text_dialog_msg"));
        assertEquals("server notice", msg.getText().toString());
        assertTrue(server.requests("INIT_URL").size() >= 1);
        shown(SQNoticeDialog.class).dismiss();
        shown(SQUpdateDialog.class).dismiss();
    }

    /**
     * Returns the first dialog of that type that is still showing, in show order, or null.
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
