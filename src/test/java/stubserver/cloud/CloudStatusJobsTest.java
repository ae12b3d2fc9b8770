/*
 * Each test presets CloudServer keys before run.open(), so the answers the app gets from its start
 * already carry them, then polls run.waitFor for what the screen shows or launches. The method
 * names fix the order: forceUpgrade..., redirect..., then statusWhileQueuedAndPlaying. The two
 * tests that stop before any session therefore run ahead of the one that plays.
 */
package stubserver.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.game.usdk.plugin.cloudgame.CloudGameActivity;
import com.telderex.micro.R;
import com.telderex.micro.activities.InstallActivity;
import com.telderex.micro.activities.WebViewActivity;
import com.telderex.micro.dialog.ForceUpgradeDialog;
import com.telderex.micro.launch.GamePresenter;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The status the cloud game screen shows from the app's start, against the cloud stand-in: while
 * the game queues and while it plays (one session: the engine is a process-wide singleton), and
 * the app configs that keep the game from starting (no session; they run first, by name, as the
 * session's engine stays on in the process after its test). The cloud screen is never destroyed
 * here: its onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class CloudStatusJobsTest {

    @Rule
    public final CloudGameRun run = new CloudGameRun();

    private Intent nextStarted(CloudGameActivity game) throws InterruptedException {
        AtomicReference<Intent> next = new AtomicReference<>();
        // updateAndGet keeps the first intent found and calls getNextStartedActivity only while
        // none is held, so later polls never consume a second launch.
        run.waitFor(() -> next.updateAndGet(seen -> seen != null ? seen : shadowOf(game).getNextStartedActivity()) != null);
        return next.get();
    }

    @Test
    public void statusWhileQueuedAndPlaying() throws Exception {
        CloudServer.set("queue.acc", "3");
        CloudServer.set("idle.alert", "2");
        CloudGameActivity game = run.open();

        // queued: the rank the queue polls bring, out of the queue's length
        TextView loading = game.gameFragment.loadingText;
        // The text must equal queue_status filled with rank 2 out of 3.
        run.waitFor(() -> loading.getText().toString().equals(game.getString(R.string.queue_status, 2, 3)));
        // 2040 marks the game playing; the idle and rotation steps need a running session.
        run.waitFor(() -> run.statuses.contains(2040));

        // no input for the server's idle time: the idle alert
        run.dialogSaying(game.getString(R.string.alert_idle));

        // the game turns its screen: the host's screen follows
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        // The assert before it proves that the portrait orientation comes from this rotation, not
        // from the start.
        CloudServer.rotate(1);
        run.waitFor(() -> game.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Test
    public void redirectOpensItsPageInsteadOfTheGame() throws Exception {
        CloudServer.set("redirect.url", "https://example.invalid/notice");
        CloudGameActivity game = run.open();

        Intent page = nextStarted(game);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.invalid/notice", page.getDataString());
        // The redirect finishes the cloud screen, and no /union/apply request is ever made; the
        // check covers every recorded request at once.
        assertTrue(game.isFinishing());
        assertFalse(CloudServer.requests().toString().contains("/union/apply"));
    }

    @Test
    public void forceUpgradeDownloadsAndInstallsInsteadOfTheGame() throws Exception {
        CloudServer.set("upgrade.versionCode", "999999");
        CloudServer.set("upgrade.force", "true");
        CloudGameActivity game = run.open();

        AtomicReference<ForceUpgradeDialog> upgrade = new AtomicReference<>();
        // The lambda ignores the previous value and rereads the presenter's dialog field on each
        // poll until the presenter has created it.
        run.waitFor(() -> upgrade.updateAndGet(d -> ((GamePresenter) game.gamePresenter).forceUpgradeDialog) != null);
        assertTrue(upgrade.get().dialog.isShowing());
        // The first click starts the download. The button's text turns to the force-install label
        // when the download ends, and the second click launches the install.
        upgrade.get().button.performClick();
        run.waitFor(() -> game.getString(R.string.dialog_btn_force_install).equals(upgrade.get().button.getText().toString()));
        upgrade.get().button.performClick();
        Intent install = nextStarted(game);
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        assertTrue(install.getStringExtra("apkPath").endsWith("VER_999999.apk"));
        assertFalse(CloudServer.requests().toString().contains("/union/apply"));
    }
}
