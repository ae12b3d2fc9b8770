/*
 * One long test takes a single CloudGameActivity session through the player's jobs in a fixed
 * order. Each step taps or clicks the real views, then polls run.waitFor until the effect shows in
 * the activity's views, in the launched intents or in CloudServer's records (requests, control
 * inputs, released flows, live session). dialogSaying, nextStarted and openMultiPanel hold the
 * repeated polls. Later steps depend on earlier ones: one opened panel serves four steps, the
 * rename and delete act on the account the multi-account step creates, and the zero balance ends
 * the session, so it must stay last.
 */
package stubserver.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.game.usdk.plugin.cloudgame.CloudGameActivity;
import com.telderex.micro.R;
import com.telderex.micro.activities.InstallActivity;
import com.telderex.micro.core.MicroManager;
import com.telderex.micro.floatwindow2.FloatMenuController;
import com.telderex.micro.launch.FloatSettingPanel;
import com.telderex.micro.multi.MultiAdapter;
import com.telderex.micro.subaccount.SubAccount;
import com.telderex.micro.subaccount.SubAccountManager;
import com.telderex.msg.pay.PayH5Activity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * The cloud game screen's own views from the app's start, against the cloud stand-in: what a
 * player sees and taps while one session runs (the engine and the micro client are process-wide
 * singletons, so one session goes through every job, and the one that ends it comes last; the
 * cloud screen is never destroyed here, its onDestroy ends the process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class CloudScreenJobsTest {

    /**
     * The upgrade preset makes CloudServer offer version 999999, which the upgrade step expects in
     * the apk's name. The menu preset names the float menu entries whose controls the panel steps
     * click.
     */
    @Rule
    public final CloudGameRun run = new CloudGameRun("upgrade.versionCode=999999", "fab.menu=netState,qualitySelection,onHook,restart,multiClient,downloadProgress");

    /** The shown dialog whose message is the given text. */
    private Dialog dialogSaying(String text) throws InterruptedException {
        // The lambda can only capture effectively final locals, so the match is carried out of
        // waitFor in a holder.
        AtomicReference<Dialog> found = new AtomicReference<>();
        run.waitFor(() -> {
            // getShownDialogs also keeps dialogs that were already dismissed, hence the isShowing
            // check; when several showing dialogs match, the last one listed wins.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.findViewById(R.id.message);
                if (dialog.isShowing() && message != null && text.equals(message.getText().toString())) {
                    found.set(dialog);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next launch in
     * order and a test must call this once per launch it expects; a poll that finds none simply
     * retries.
     */
    private Intent nextStarted(Activity activity) throws InterruptedException {
        AtomicReference<Intent> next = new AtomicReference<>();
        run.waitFor(() -> {
            next.set(shadowOf(activity).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /** Opens the multi-account panel from the float menu and returns the card at the position. */
    private MultiAdapter.ItemViewHolder openMultiPanel(CloudGameActivity game, int position) throws InterruptedException {
        CloudGameRun.tap(((FloatMenuController) game.fabMenu).config.view);
        game.floatSettingPanel.decorView.findViewById(R.id.game_multi_instance_click).performClick();
        RecyclerView list = game.multiOptionPanel.rootView.findViewById(R.id.multi_recyclerview);
        // Robolectric runs no layout pass for the list on its own, so each poll measures and lays
        // it out at a fixed 1280 by 720 until the adapter has bound a holder at the position (0 is
        // the first account's card, 1 the next).
        run.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1280, 720);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return (MultiAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void screenJobsWhileTheCloudGamePlays() throws Exception {
        CloudGameActivity game = run.play();

        // the loading view gives way to the game
        run.waitFor(() -> game.gameFragment.loadingLayout.getVisibility() == View.GONE);

        // self upgrade: the newer version is fetched in the background, then offered; upgrade installs it
        dialogSaying(game.getString(R.string.alert_version_upgrade)).findViewById(R.id.second).performClick();
        // The upgrade dialog's second button is the upgrade choice; it ends in an install launch
        // whose apk path carries the preset version code.
        Intent install = nextStarted(game);
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        assertTrue(install.getStringExtra("apkPath").endsWith("VER_999999.apk"));

        // the float button opens the settings panel
        CloudGameRun.tap(((FloatMenuController) game.fabMenu).config.view);
        FloatSettingPanel panel = game.floatSettingPanel;
        assertTrue(panel.dialog.isShowing());

        // network overlay: the stream's own round trip, loss and speed (the stream's bitrate)
        panel.netStateSwitch.performClick();
        // A speed ending in 0.00MB/S would mean no stream bytes were counted yet, so the poll
        // waits past it as well as for the round trip in ms.
        run.waitFor(() -> game.gameFragment.streamInfoText.getVisibility() == View.VISIBLE
                && game.gameFragment.streamInfoText.getText().toString().contains("ms")
                && !game.gameFragment.streamInfoText.getText().toString().endsWith(" 0.00MB/S"));

        // quality: the chosen level (2, high) goes to the server as the stream's bit rate (0x0401 kind 0x40)
        panel.qualityChoose.findViewById(R.id.third_item).performClick();
        // third_item is the third choice, level 2. The poll looks for a control input of type
        // 0x0401 and kind 0x40 whose payload holds 2 as a big-endian int at byte 12, which is
        // ByteBuffer's default order.
        run.waitFor(() -> CloudServer.controlInput().stream().anyMatch(in -> in.type == 0x0401 && in.kind == 0x40
                && java.nio.ByteBuffer.wrap(in.payload).getInt(12) == 2));

        // suspend: an hour, kept by the server as the session's timeouts
        panel.suspendSwitch.performClick();
        // The latest dialog is the suspend confirmation; 3600 is one hour in seconds, as the
        // server keeps it.
        ShadowDialog.getLatestDialog().findViewById(R.id.second).performClick();
        run.waitFor(() -> CloudServer.live().inactiveTimeout == 3600);

        // restart
        panel.decorView.findViewById(R.id.restart_game_click).performClick();
        // CloudServer records each request as method plus URL, so the restart shows as one exact
        // string.
        run.waitFor(() -> CloudServer.requests().contains("POST https://" + CloudServer.LS_HOST + ":15/restartGame"));

        // share: the captured frame goes to the system's share sheet
        game.gameFragment.rootView.findViewById(R.id.share_img).performClick();
        Intent chooser = nextStarted(game);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // the game asks for an H5 payment: the pay page opens; its close is told back to the game
        CloudServer.sendGameMessage("{\"operationType\":\"wechat_pay\",\"operationData\":{\"payUrl\":\"about:blank\"}}");
        Intent pay = nextStarted(game);
        assertEquals(PayH5Activity.class.getName(), pay.getComponent().getClassName());
        // Robolectric only records the pay intent, so the test builds the pay page from it,
        // confirms, and feeds the page's result code back to the game with no data, as the system
        // would on return.
        PayH5Activity payPage = Robolectric.buildActivity(PayH5Activity.class, pay).setup().get();
        payPage.findViewById(R.id.tv_pay_confirm).performClick();
        assertTrue(payPage.isFinishing());
        shadowOf(game).receiveResult(pay, shadowOf(payPage).getResultCode(), null);
        run.waitFor(() -> CloudServer.controlInput().stream().anyMatch(
                in -> in.kind == 49 && new String(in.payload).contains("wechat_payment_result")));

        // the game asks for the device's info: the host answers with its ids
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_WIFI_STATE);
        CloudServer.sendGameMessage("{\"operationType\":\"get_device_info\"}");
        run.waitFor(() -> CloudServer.controlInput().stream().anyMatch(in -> in.kind == 49
                && new String(in.payload).contains("\"androidId\":\"5f2b9c0d41e3a7b8\"")));

        // ... and opens a page in the browser
        CloudServer.sendGameMessage("{\"operationType\":\"jump_external_browser\",\"operationData\":{\"url\":\"https://example.invalid/page\"}}");
        assertEquals("https://example.invalid/page", nextStarted(game).getDataString());

        // the host sends the game a message: the game acknowledges it, so the host's send result is true
        AtomicReference<Boolean> sent = new AtomicReference<>();
        // The callback gets ok and a message id; sent stays null until the callback runs, which is
        // what the poll waits for.
        MicroManager.sendMessage("{\"cmd\":\"role\",\"data\":\"knight\"}", (ok, mid) -> sent.set(ok));
        run.waitFor(() -> sent.get() != null);
        assertTrue(sent.get());
        assertTrue(CloudServer.controlInput().stream().anyMatch(in -> in.kind == 49 && new String(in.payload).endsWith("\"data\":\"knight\"}")));

        // multi-account: a second account gets its own cloud game; the first keeps its snapshot
        // and its game runs on
        String first = CloudServer.live().flowId;
        long firstUuid = CloudServer.live().uuid;
        SubAccount a = SubAccountManager.getInstance().getActiveSubAccount();
        MultiAdapter.ItemViewHolder placeholder = openMultiPanel(game, 1);
        placeholder.addButton.performClick();
        run.waitFor(() -> game.loadingView.getVisibility() == View.VISIBLE);
        assertEquals(game.getString(R.string.multi_create_loading), game.switchingText.getText().toString());
        // At least two 2040 statuses (the last index past the first) mean the new account's game
        // also started playing; the changed flowId shows it is a new server session.
        run.waitFor(() -> run.statuses.lastIndexOf(2040) > run.statuses.indexOf(2040) && !first.equals(CloudServer.live().flowId));
        assertTrue(new java.io.File(a.snapshotPath).length() > 0);
        SubAccount b = SubAccountManager.getInstance().getActiveSubAccount();
        // The new account is a different object, bound to the server's current uuid, which it
        // keeps as a string.
        assertTrue(b != a && b.uuid.equals(String.valueOf(CloudServer.live().uuid)));

        // rename the second account
        MultiAdapter.ItemViewHolder second = openMultiPanel(game, 1);
        second.editorImage.performClick();
        second.noteEdit.setText("B-team");
        // The done action is what saves the note into the account's label.
        second.noteEdit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("B-team", b.label);

        // switch back to the first account: its own game again, not released on the way
        MultiAdapter.ItemViewHolder back = openMultiPanel(game, 0);
        // Statuses are counted before the click, so only a 2040 from the switch itself satisfies
        // the wait.
        int plays = run.statuses.size();
        back.changeButton.performClick();
        run.waitFor(() -> run.statuses.subList(plays, run.statuses.size()).contains(2040));
        assertEquals(firstUuid, CloudServer.live().uuid);
        assertTrue(a.active && a.uuid.equals(String.valueOf(firstUuid)));
        // The first flow must not appear among the released flows, so the switch resumed that game
        // rather than replacing it.
        assertFalse(CloudServer.releasedFlows().contains(first));

        // delete the second account: its cloud game is released
        openMultiPanel(game, 1).quitButton.performClick();
        // The second button confirms the deletion; only then does the server release b's flow.
        ShadowDialog.getLatestDialog().findViewById(R.id.second).performClick();
        run.waitFor(() -> CloudServer.releasedFlows().contains(b.flowId));
        assertEquals(1, SubAccountManager.getInstance().getSubAccounts().size());

        // no time left: the server ends the game and the player is told so
        CloudServer.pushBalance(0);
        // The second button of the no-time dialog quits. This step must stay last, as it ends the
        // session every earlier step uses.
        dialogSaying(game.getString(R.string.alert_no_left_time_quit)).findViewById(R.id.second).performClick();
        assertTrue(game.isFinishing());
    }
}
