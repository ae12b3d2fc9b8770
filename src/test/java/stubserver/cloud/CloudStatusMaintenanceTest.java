/*
 * With the maintenance preset, opening the game only reaches the maintenance dialog. Its first
 * button quits and finishes the cloud screen, so the session never plays.
 */
package stubserver.cloud;

import static org.junit.Assert.assertTrue;

import com.game.usdk.plugin.cloudgame.CloudGameActivity;
import com.telderex.micro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The cloud game from the app's start while the cloud is down for maintenance (a session of its
 * own: the engine is a process-wide singleton and this one ends before playing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class CloudStatusMaintenanceTest {

    @Rule
    public final CloudGameRun run = new CloudGameRun("maintenance=true");

    @Test
    public void maintenanceIsShownAndQuitEndsTheScreen() throws Exception {
        CloudGameActivity game = run.open();

        // The dialog is found by its exact message text; R.id.first is its quit button.
        run.dialogSaying(game.getString(R.string.alert_game_maintaining_one)).findViewById(R.id.first).performClick();
        assertTrue(game.isFinishing());
    }
}
