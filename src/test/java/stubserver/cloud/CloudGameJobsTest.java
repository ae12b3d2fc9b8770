package stubserver.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.draletro.core.api.APIFactory;
import com.draletro.core.api.ILightPlay;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.OnScreenshotCallBack;
import com.draletro.play.api.PlayQualityLevel;
import com.game.usdk.plugin.cloudgame.CloudGameActivity;
import com.ralmevex.common.dialog.VrAlertDialog;
import com.telderex.micro.core.MicroManager;
import com.telderex.micro.download.LocalGameConfig;
import com.telderex.micro.launch.GamePresenter;
import com.telderex.micro.play.PlaySession;
import com.telderex.micro.runtime.RuntimeInfoProvider;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.player.CloudPlayImpl;
import com.telderex.sdk.YiKe;
import com.telderex.utils.SharedPrefs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * The cloud game's jobs from the app's start (manifest Application + AppActivity, whose channel
 * opens the cloud screen because assets/config_sdk.properties names a cloud game) against the
 * cloud stand-in, in the order a player meets them. One session runs through them all: the
 * engine and the micro client are process-wide singletons, and the cloud screen is never
 * destroyed here (its onDestroy ends the process). The device has a 720p screen, so the picture
 * quality can go down from the configured one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class CloudGameJobsTest {

    @Rule
    public final CloudGameRun run = new CloudGameRun("queue.acc=2", "patch.files=res_silent/ui.pak,res_silent/voice/intro.pak",
            "patch.empty=res_silent/voice/intro.pak");

    @Test
    public void cloudGameOpensQueuesPlaysAndQuitsWithItsRelease() throws Exception {
        // opens from the channel, queues, plays (2040)
        CloudGameActivity game = run.play();
        List<String> requests = CloudServer.requests();
        // the cloud config that names the servers comes over https
        assertTrue(requests.toString(), requests.contains("GET https://default-config.example:18147/v1/config/groove/20/android-v2"));
        assertTrue(requests.toString(), requests.contains("POST http://cloud-union.example:18150/v1/union/apply"));
        // told it queues, the engine asks its rank; the picture comes only after the allocation
        assertTrue(requests.toString(), requests.contains("ACC cmd 21"));
        assertTrue(requests.toString(), requests.contains("POST https://cloud-ls.example:15/launch"));
        assertTrue(run.statuses.toString(), run.statuses.indexOf(2058) < run.statuses.indexOf(2040));
        assertTrue(CloudServer.framesSent() > 0);
        ILightPlay lightPlay = APIFactory.createILightPlay();

        // takes input: the key reaches the game's control socket
        int before = CloudServer.controlInput().size();
        lightPlay.sendKeyboardInput((short) 66, (byte) 4, (byte) 0);
        run.waitFor(() -> CloudServer.controlInput().size() > before);

        // changes quality: the size packet makes the server re-make the stream
        int[] sizeBefore = CloudServer.videoSize();
        lightPlay.setQuality(PlayQualityLevel.P360);
        run.waitFor(() -> !Arrays.equals(sizeBefore, CloudServer.videoSize()));

        // is restarted
        AtomicReference<String> restarted = new AtomicReference<>();
        lightPlay.restartGame(new OnRestartGameCallBack() {
            @Override
            public void onSuccess() {
                restarted.set("ok");
            }

            @Override
            public void onFailed(String msg) {
                restarted.set("failed: " + msg);
            }
        });
        run.waitFor(() -> restarted.get() != null);
        assertEquals("ok", restarted.get());

        // captures a frame: the picture the stream shows, as a PNG
        AtomicReference<byte[]> frame = new AtomicReference<>();
        lightPlay.startScreenshot(new OnScreenshotCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                frame.set(data);
            }

            @Override
            public void onFailed(String msg) {
                frame.set(new byte[0]);
            }
        });
        run.waitFor(() -> frame.get() != null);
        assertArrayEquals(CloudServer.live().video.png(), frame.get());

        // downloads the game (its resource bundle, for this one-install client, and its patches: each res_silent
        // file checked against its MD5, then the patch operation marked) in the background and offers install;
        // a patch that comes empty pauses the download with the failure, and the player's continue (the
        // download bar's) fetches it again and goes on
        YiKe sdk = ((GamePresenter) game.gameFragment.presenter).sdk;
        CloudPlayImpl play = (CloudPlayImpl) ((RuntimeInfoProvider) sdk).delegate;
        LocalGameConfig download = (LocalGameConfig) ((PlaySession) play.presenter).downloader;
        run.waitFor(download.failed::get);
        sdk.startDownload();
        run.waitFor(() -> "1".equals(SharePrefsUtil.readValue(game, "download_state")));
        assertTrue(CloudServer.requests().contains("GET https://cloud-cdn.example:18152/res/1001.zip"));
        JSONArray patches = new JSONObject(new String(CloudServer.file("/patch/1001.json"), StandardCharsets.UTF_8)).getJSONArray("fileList");
        assertEquals(2, patches.length());
        for (int i = 0; i < patches.length(); i++) {
            String name = patches.getJSONObject(i).getString("file");
            try (Stream<Path> files = Files.walk(game.getExternalFilesDir(null).toPath())) {
                Path patch = files.filter(path -> path.endsWith(name)).findFirst().get();
                assertEquals(patches.getJSONObject(i).getString("md5"), CloudServer.md5(Files.readAllBytes(patch)));
            }
        }
        assertTrue(SharedPrefs.getBoolean("1001"));
        assertTrue(MicroManager.isLocalGameReady(game));
        // the finished download is announced in a dialog (its choices depend on the host's run config)
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // quits (back, then the exit dialog's quit button) with its release
        String flow = CloudServer.live().flowId;
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((VrAlertDialog) game.gameFragment.secondaryDialog).firstButton.performClick();
        run.waitFor(() -> CloudServer.releasedFlows().contains(flow));
        assertEquals(null, CloudServer.live());
        assertTrue(game.isFinishing());
    }
}
