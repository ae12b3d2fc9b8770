package stubserver.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;

import com.draletro.core.api.APIFactory;
import com.draletro.core.api.ILightPlay;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.OnScreenshotCallBack;
import com.draletro.play.api.PlayQualityLevel;
import com.game.usdk.plugin.cloudgame.CloudGameActivity;
import com.m2.m2frame.AppActivity;
import com.ralmevex.common.dialog.VrAlertDialog;
import com.telderex.micro.core.MicroEventDispatcher;
import com.telderex.micro.core.MicroManager;
import com.telderex.micro.core.OnGameStatusListener;
import com.telderex.micro.tools.SharePrefsUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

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

    private final List<Integer> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void startServers() throws Exception {
        StubServer.start();
        CloudServer.set("queue.acc", "2");
        CloudServer.start();
    }

    @After
    public void stopServers() {
        CloudServer.stop();
        StubServer.stop();
    }

    @Test
    public void cloudGameOpensQueuesPlaysAndQuitsWithItsRelease() throws Exception {
        // opens from the channel, queues, plays (2040)
        CloudGameActivity game = play();
        List<String> requests = CloudServer.requests();
        assertTrue(requests.toString(), requests.contains("POST http://cloud-union.example:18150/v1/union/apply"));
        // told it queues, the engine asks its rank; the picture comes only after the allocation
        assertTrue(requests.toString(), requests.contains("ACC cmd 21"));
        assertTrue(requests.toString(), requests.contains("POST https://cloud-ls.example:15/launch"));
        assertTrue(statuses.toString(), statuses.indexOf(2058) < statuses.indexOf(2040));
        assertTrue(CloudServer.framesSent() > 0);
        ILightPlay lightPlay = APIFactory.createILightPlay();

        // takes input: the key reaches the game's control socket
        int before = CloudServer.controlInput().size();
        lightPlay.sendKeyboardInput((short) 66, (byte) 4, (byte) 0);
        waitFor(() -> CloudServer.controlInput().size() > before);

        // changes quality: the size packet makes the server re-make the stream
        int[] sizeBefore = CloudServer.videoSize();
        lightPlay.setQuality(PlayQualityLevel.P360);
        waitFor(() -> !Arrays.equals(sizeBefore, CloudServer.videoSize()));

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
        waitFor(() -> restarted.get() != null);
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
        waitFor(() -> frame.get() != null);
        assertArrayEquals(CloudServer.live().video.png(), frame.get());

        // downloads the game (its resource bundle, for this one-install client) in the background
        // and offers install
        waitFor(() -> "1".equals(SharePrefsUtil.readValue(game, "download_state")));
        assertTrue(CloudServer.requests().contains("GET https://cloud-cdn.example:18152/res/1001.zip"));
        assertTrue(MicroManager.isLocalGameReady(game));
        // the finished download is announced in a dialog (its choices depend on the host's run config)
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // quits (back, then the exit dialog's quit button) with its release
        String flow = CloudServer.live().flowId;
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((VrAlertDialog) game.gameFragment.secondaryDialog).firstButton.performClick();
        waitFor(() -> CloudServer.releasedFlows().contains(flow));
        assertEquals(null, CloudServer.live());
        assertTrue(game.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * From the launcher to the game on screen (status 2040), on a device with an H.264 decoder and an Android id,
     * on Wi-Fi, with free storage.
     */
    private CloudGameActivity play() throws Exception {
        for (File dir : new File[]{Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getDataDir(),
                RuntimeEnvironment.getApplication().getFilesDir()}) {
            ShadowStatFs.registerStats(dir, 1 << 20, 1 << 19, 1 << 19);
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setIsEncoder(false).setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                (in, out) -> out.put(in)));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0d41e3a7b8");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        observeStatuses();
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            intent[0] = shadowOf(app).getNextStartedActivity();
            return intent[0] != null && CloudGameActivity.class.getName().equals(intent[0].getComponent().getClassName());
        });
        CloudGameActivity game = Robolectric.buildActivity(CloudGameActivity.class, intent[0]).setup().get();
        waitFor(() -> statuses.contains(2040));
        assertNotNull(CloudServer.live());
        return game;
    }

    /** Records the statuses the host's listener gets, then hands each on to it. */
    private void observeStatuses() throws Exception {
        Field field = MicroEventDispatcher.class.getDeclaredField("mOnGameStatusListener");
        field.setAccessible(true);
        OnGameStatusListener own = (OnGameStatusListener) field.get(MicroEventDispatcher.instance());
        MicroManager.setOnGameStatusListener((status, params) -> {
            statuses.add(status);
            if (own != null) {
                own.onStatus(status, params);
            }
        });
    }

    /**
     * Runs the main looper, its clock kept with the real one (the engine's timers post delayed
     * work there), until the condition holds (the servers answer on other threads).
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; statuses " + statuses + "; requests: " + CloudServer.requests());
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }
}
