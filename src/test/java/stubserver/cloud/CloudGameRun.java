/*
 * Test rule that starts the SDK server and CloudServer around each test and brings the app up from
 * its launcher activity to the cloud game screen. before applies the key=value settings to
 * CloudServer and then starts it; after stops both servers in reverse order. open prepares the
 * device (storage, Wi-Fi, an H.264 decoder, an Android id, permissions), starts AppActivity, hooks
 * the status listener and catches the intent that opens CloudGameActivity. play then waits for
 * status 2040. waitFor is the single wait every step uses: it pumps the main looper in step with
 * real time until its condition holds or thirty seconds pass.
 */
package stubserver.cloud;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.game.usdk.plugin.cloudgame.CloudGameActivity;
import com.m2.m2frame.AppActivity;
import com.telderex.micro.R;
import com.telderex.micro.core.MicroEventDispatcher;
import com.telderex.micro.core.MicroManager;
import com.telderex.micro.core.OnGameStatusListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

/**
 * The cloud game brought up from the app's start (manifest Application + AppActivity, whose channel
 * opens the cloud screen because assets/config_sdk.properties names a cloud game) against the
 * cloud stand-in, for the tests of its jobs; the statuses the host gets are kept. As a test rule it
 * runs the SDK and cloud stand-ins around each test, the cloud one with the given settings (key=value).
 */
public class CloudGameRun extends ExternalResource {

    /**
     * Every status the host's listener receives, in arrival order; it is written from whichever
     * thread dispatches while tests read it, hence a copy-on-write list.
     */
    public final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final String[] settings;

    public CloudGameRun(String... settings) {
        this.settings = settings;
    }

    @Override
    protected void before() throws Exception {
        StubServer.start();
        for (String setting : settings) {
            // Split at the first '=', so a value may itself contain '='; a setting without one
            // gives -1, and substring throws before CloudServer starts.
            int eq = setting.indexOf('=');
            CloudServer.set(setting.substring(0, eq), setting.substring(eq + 1));
        }
        // Settings are applied before start, so the server has them from its first request.
        CloudServer.start();
    }

    @Override
    protected void after() {
        // CloudServer is stopped before StubServer, the reverse of the start order.
        CloudServer.stop();
        StubServer.stop();
    }

    /**
     * From the launcher to the game on screen (status 2040), on a device with an H.264 decoder and an Android id,
     * on Wi-Fi, with free storage.
     */
    public CloudGameActivity play() throws Exception {
        CloudGameActivity game = open();
        waitFor(() -> statuses.contains(2040));
        assertNotNull(CloudServer.live());
        return game;
    }

    /** The same start, up to the cloud game screen the channel opens, without waiting for the game. */
    public CloudGameActivity open() throws Exception {
        for (File dir : new File[]{Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getDataDir(),
                RuntimeEnvironment.getApplication().getFilesDir()}) {
            // Each directory gets 1<<20 blocks in all, with 1<<19 free and 1<<19 available, so it
            // reports half its space free.
            ShadowStatFs.registerStats(dir, 1 << 20, 1 << 19, 1 << 19);
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The added codec claims support for a 1920x1080 AVC format with surface output.
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setIsEncoder(false).setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        // The decoder copies each input buffer straight to output, with 1 MiB buffers on both
        // sides.
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                (in, out) -> out.put(in)));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0d41e3a7b8");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs the work AppActivity's start posted to the main looper before the listener field is
        // read.
        ShadowLooper.idleMainLooper();
        observeStatuses();
        // One-element array so the lambda can hand the caught intent out.
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so intents for other
            // activities are dropped, and polling goes on until the cloud screen's one appears.
            intent[0] = shadowOf(app).getNextStartedActivity();
            return intent[0] != null && CloudGameActivity.class.getName().equals(intent[0].getComponent().getClassName());
        });
        // Built from the caught intent, so the cloud screen gets whatever extras the channel put
        // in it.
        return Robolectric.buildActivity(CloudGameActivity.class, intent[0]).setup().get();
    }

    /** Waits for a shown dialog whose message is the given text, and returns it. */
    public Dialog dialogSaying(String text) throws InterruptedException {
        AtomicReference<Dialog> found = new AtomicReference<>();
        waitFor(() -> {
            // Every shown dialog is scanned on each poll; if several match, the last match in the
            // list is kept.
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

    /** A finger's tap on the view. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and the point (1,1), with no move between them and no
        // meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Records the statuses the host's listener gets, then hands each on to it. */
    private void observeStatuses() throws Exception {
        // The private field holds the listener in place before the hook; reading it by reflection
        // lets every status still reach that listener after MicroManager installs the recording
        // one.
        Field field = MicroEventDispatcher.class.getDeclaredField("mOnGameStatusListener");
        field.setAccessible(true);
        // Read once: a listener set after this point would replace the hook, and only the one
        // present now is forwarded to.
        OnGameStatusListener own = (OnGameStatusListener) field.get(MicroEventDispatcher.instance());
        MicroManager.setOnGameStatusListener((status, params) -> {
            statuses.add(status);
            // With no earlier listener, the status is only recorded.
            if (own != null) {
                own.onStatus(status, params);
            }
        });
    }

    /**
     * Runs the main looper, its clock kept with the real one (the engine's timers post delayed
     * work there), until the condition holds (the servers answer on other threads).
     */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is real time, thirty seconds from the first check.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The failure message carries the statuses and the full request log, the state
                // needed to see where the flow stalled.
                throw new AssertionError("timed out; statuses " + statuses + "; requests: " + CloudServer.requests());
            }
            // Sleeps 20 ms of real time, then advances the looper's clock by the same 20 ms, so
            // delayed engine work falls due about as it would in real time.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Once the condition holds, whatever is already due on the main looper runs before the
        // caller continues.
        ShadowLooper.idleMainLooper();
    }
}
