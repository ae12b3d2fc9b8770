/*
 * Drives a second cloud session through the player features CloudGameJobsTest leaves out. The
 * settings give a mobile game stream, a weak-network frame floor of 60, the phone's own keyboard
 * and a float menu that shows the small window. Each step notes the size of CloudServer's
 * control-input or request log, then waits for a new entry after that mark, so leftovers from
 * earlier steps cannot satisfy it. awaitInput picks the first matching control packet after such a
 * mark, and touch builds single-finger events along one row. Steps share the game activity, the
 * engine object and the stream view, and the small window comes last because it takes the player
 * off the game screen.
 */
package stubserver.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.controller.manager.GamePadManager;
import com.draletro.core.api.APIFactory;
import com.draletro.core.api.ILightPlay;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.BaseCallBack;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.OnAsyncTaskCallback;
import com.draletro.play.api.OnResultCallBack;
import com.draletro.play.binding.video.LightPlayViewManager;
import com.draletro.ui.dialog.UploadDialog;
import com.game.usdk.plugin.cloudgame.CloudGameActivity;
import com.telderex.micro.R;
import com.telderex.micro.floatwindow2.FloatMenuController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntPredicate;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;


/**
 * The cloud player's jobs from the app's start against the cloud stand-in, past those
 * CloudGameJobsTest covers, in one session (the engine is a process-wide singleton): the stream in
 * the host's view, remote input of every kind and the game's input box, the debug overlay, stream
 * monitoring and the weak network, the LS's base info and file fetch, the session timeout, zoom and
 * drag, the cloud file tasks with their dialogs, the reconnect after the stream drops, and the
 * small window last (it leaves the game screen). The game is a mobile one (stream option 2), so the
 * stream view takes touches for it; the cloud config's weak-network rule asks for more frames than
 * the stand-in's 30 a second; the phone's own keyboard types for it (native IME).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class CloudPlayerJobsTest {

    /**
     * Four settings for CloudServer: stream option 2, a 60-frame minimum for the weak-network
     * rule, the native keyboard on, and the float menu entry for the small window.
     */
    @Rule
    public final CloudGameRun run = new CloudGameRun("stream.option=2", "weaknet.minfps=60", "native.ime=true", "fab.menu=smallWindow");

    /** The first control packet of a matching kind after the first `from` ones, once it arrives. */
    private CloudServer.Input awaitInput(int from, IntPredicate kind) throws InterruptedException {
        // One-element array so the polling lambda can pass the found packet out.
        CloudServer.Input[] found = new CloudServer.Input[1];
        run.waitFor(() -> {
            List<CloudServer.Input> input = CloudServer.controlInput();
            // Scans only entries from the mark onward and stops at the first packet of type 0x0206
            // whose kind passes the test; a non-matching packet leaves found[0] null and the scan
            // goes on.
            for (int i = from; i < input.size() && found[0] == null; i++) {
                found[0] = input.get(i).type == 0x0206 && kind.test(input.get(i).kind) ? input.get(i) : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static MotionEvent touch(int action, long time, float x) {
        // Down time 0, no meta state and y fixed at 600, so only x varies between events; the zoom
        // drag below relies on the x values alone.
        return MotionEvent.obtain(0, time, action, x, 600, 0);
    }

    @Test
    public void playerJobsFromTheGameScreen() throws Exception {
        CloudGameActivity game = run.play();
        ILightPlay lightPlay = APIFactory.createILightPlay();

        // the stream shows in the host's LightPlayView on the game screen; its surface comes up
        LightPlayView playView = LightPlayViewManager.getInstance().getPlayView();
        // The host's view must be attached and must belong to the game screen itself.
        assertTrue(playView.isAttachedToWindow() && playView.getContext() == game);
        SurfaceView streamView = lightPlay.getStreamView();
        assertSame(playView.getStreamView(), streamView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(streamView).getFakeSurfaceHolder();
        // The fake holder's callbacks are called by hand, so whatever waits for the stream's
        // surface sees it created.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        // remote input: IME text, a mouse button, a touch, a gamepad button
        int from = CloudServer.controlInput().size();
        APIFactory.getKeyInput().sendEditorText("你好");
        // Kind 50 carries the IME text after a twelve-byte header, which is why the copy starts at
        // 12.
        byte[] text = awaitInput(from, kind -> kind == 50).payload;
        assertArrayEquals("你好".getBytes(), Arrays.copyOfRange(text, 12, text.length));
        from = CloudServer.controlInput().size();
        MotionEvent press = MotionEvent.obtain(0, 0, MotionEvent.ACTION_BUTTON_PRESS, 10, 10, 0);
        press.setSource(InputDevice.SOURCE_MOUSE);
        press.setActionButton(MotionEvent.BUTTON_PRIMARY);
        // The mouse press goes in as a generic motion event, must be consumed, and its packet is
        // kind 5.
        assertTrue(streamView.dispatchGenericMotionEvent(press));
        awaitInput(from, kind -> kind == 5);
        from = CloudServer.controlInput().size();
        long now = SystemClock.uptimeMillis();
        // With stream option 2 the stream view passes touches to the game; a touch down comes out
        // as kind 0x23.
        assertTrue(streamView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, now, 360)));
        awaitInput(from, kind -> kind == 0x23);
        from = CloudServer.controlInput().size();
        KeyEvent buttonA = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0, 0,
                InputDevice.SOURCE_GAMEPAD);
        // Dispatched before any IME sees it; the handler must consume it for the assert to hold.
        assertTrue(game.getWindow().getDecorView().dispatchKeyEventPreIme(buttonA));
        byte[] pad = awaitInput(from, kind -> kind == 30).payload;
        // The button state is read as a little-endian short at offset 24; button A must appear
        // there as 0x1000.
        assertEquals(0x1000, ByteBuffer.wrap(pad).order(ByteOrder.LITTLE_ENDIAN).getShort(24));
        // a keyboard's keys go as the PC keyboard sends them (code, state, shift): W, then Shift+1
        from = CloudServer.controlInput().size();
        for (KeyEvent key : new KeyEvent[]{new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W, 0),
                new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W, 0),
                new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0, KeyEvent.META_SHIFT_ON)}) {
            assertTrue(game.getWindow().getDecorView().dispatchKeyEventPreIme(key));
        }
        // Effectively final copy of the mark, for use in the lambda.
        int keysFrom = from;
        List<String> keys = new ArrayList<>();
        run.waitFor(() -> {
            // Rebuilt from scratch on every poll, so the list reflects the log at that moment and
            // never keeps entries from earlier polls.
            keys.clear();
            List<CloudServer.Input> input = CloudServer.controlInput();
            for (CloudServer.Input next : input.subList(keysFrom, input.size())) {
                if (next.type == 0x0206 && next.kind == 10) {
                    ByteBuffer key = ByteBuffer.wrap(next.payload).order(ByteOrder.LITTLE_ENDIAN);
                    // Each kind-10 packet is read little-endian: the key code as a short at offset
                    // 17, the state byte at 12 and the shift byte at 19, joined as
                    // "code,state,shift".
                    keys.add(key.getShort(17) + "," + key.get(12) + "," + key.get(19));
                }
            }
            return keys.size() == 3;
        });
        // W arrives as 87 and 1 as 49, the ASCII codes of 'W' and '1', with state 3 for down and 4
        // for up; only the Shift+1 press carries shift 1.
        assertEquals(Arrays.asList("87,3,0", "87,4,0", "49,3,1"), keys);

        // the game asks for its input box: typed with the phone's own keyboard (native IME), the
        // text reaches the game
        CloudServer.askInput("");
        GamePadManager gamePad = (GamePadManager) APPListenerHelper.getInstance().getOnChannelListener();
        // Once the game asks for input, the channel listener's input field goes from null to a box
        // that can be typed into.
        run.waitFor(() -> gamePad.input != null);
        from = CloudServer.controlInput().size();
        gamePad.input.getEditText().setText("knight");
        // Setting the text sends it as kind 41, with the six bytes of "knight" at the end of the
        // payload, hence the last-six-bytes copy.
        byte[] typed = awaitInput(from, kind -> kind == 41).payload;
        assertArrayEquals("knight".getBytes(), Arrays.copyOfRange(typed, typed.length - 6, typed.length));

        // the debug overlay shows the session
        playView.showInfo(true);
        // Turning the overlay on fills a view tagged streamInfoText with session details.
        TextView info = (TextView) playView.findViewWithTag("streamInfoText");
        String flow = CloudServer.live().flowId;
        // The overlay fills in asynchronously, so the flow id is awaited; once it shows, the LS
        // version line is expected to be there too.
        run.waitFor(() -> info.getText().toString().contains("flowId:" + flow));
        assertTrue(info.getText().toString().contains("LS版本号:stub-ls-1"));

        // stream monitoring: the host's stream params count the frames received; the stream stays
        // below the weak-network frame rate, which the host is told (4000)
        AtomicReference<JSONObject> params = new AtomicReference<>(new JSONObject());
        List<Integer> playStatuses = new CopyOnWriteArrayList<>();
        lightPlay.setOnStreamParamsListener(json -> {
            try {
                params.set(new JSONObject(json));
            } catch (JSONException e) {
                // Malformed JSON from the engine fails the test at once, with the text in the
                // message.
                throw new AssertionError(json, e);
            }
        });
        lightPlay.setOnStatusListener((status, value1, value2, value3, msg) -> playStatuses.add(status));
        // At least 20 received frames a second shows the stream is flowing, and status 4000 shows
        // the weak-network rule fired because the stream stays under the configured 60.
        run.waitFor(() -> params.get().optInt("recv_fps") >= 20 && playStatuses.contains(4000));

        // base info goes to the LS
        AtomicReference<String> updated = new AtomicReference<>();
        lightPlay.updateBaseInfo(new JSONObject().put("role", "knight"), new BaseCallBack() {
            @Override
            public void onSuccess() {
                updated.set("ok");
            }

            @Override
            public void onFailed(String msg) {
                updated.set(msg);
            }
        });
        run.waitFor(() -> updated.get() != null);
        assertEquals("ok", updated.get());
        // The base info must reach the server as the exact compact JSON text of the object passed.
        assertEquals("{\"role\":\"knight\"}", CloudServer.baseInfo());

        // a game file is fetched into the host's folder
        AtomicReference<String> fetched = new AtomicReference<>();
        // The second argument is a path under the game's cache; success hands back the path
        // written and failure a message, and either one ends the wait.
        lightPlay.getScreenShotFile("save.dat", new File(game.getCacheDir(), "fetched").getPath(), new OnResultCallBack() {
            @Override
            public void onSuccess(String path) {
                fetched.set(path);
            }

            @Override
            public void onFailed(String msg) {
                fetched.set(msg);
            }
        });
        run.waitFor(() -> fetched.get() != null);
        // The expected content names the requested file, the session's gid and its flow id, so a
        // match shows this session served it.
        assertEquals("file save.dat of game " + CloudServer.live().gid + ", flow " + flow + "\n",
                new String(Files.readAllBytes(new File(fetched.get()).toPath()), StandardCharsets.UTF_8));

        // the session timeout is set on the access server and read back
        AtomicReference<Object> timeout = new AtomicReference<>();
        // One callback serves both calls, storing a Bundle or an Integer code; the holder is
        // cleared between them.
        OnAsyncTaskCallback callback = new OnAsyncTaskCallback() {
            @Override
            public void onResult(Bundle result) {
                timeout.set(result);
            }

            @Override
            public void onFailed(int code) {
                timeout.set(code);
            }
        };
        lightPlay.setSessionTimeout(600, 240, 300, callback);
        run.waitFor(() -> timeout.get() != null);
        // retCode 0 in the result Bundle is the success answer for the set.
        assertEquals(0, ((Bundle) timeout.get()).getInt("retCode"));
        // Cleared so the next wait ends only on the read's answer, not on the set's.
        timeout.set(null);
        lightPlay.getSessionTimeout("", callback);
        run.waitFor(() -> timeout.get() != null);
        Bundle read = (Bundle) timeout.get();
        // The read must return the three values just set, in heartbeat, alert, timeout order.
        assertEquals(Arrays.asList(600, 240, 300), Arrays.asList(read.getInt("heartbeat_timeout"),
                read.getInt("inactive_alert"), read.getInt("inactive_timeout")));

        // zoom: a drag moves the picture's pivot and does not reach the game; after it, touches play again
        lightPlay.startZoom();
        // Checked at once: starting zoom takes effect on this thread without a wait.
        assertTrue(playView.isInZoom());
        from = CloudServer.controlInput().size();
        // Pivot before the drag; a 100-pixel move to the right, from x 300 to x 400, must shift it
        // to this value minus 100, within 0.01.
        float pivot = streamView.getPivotX();
        now = SystemClock.uptimeMillis();
        streamView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, now, 300));
        streamView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, now + 50, 400));
        streamView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, now + 100, 400));
        assertEquals(pivot - 100, streamView.getPivotX(), 0.01);
        lightPlay.stopZoom();
        assertFalse(playView.isInZoom());
        // After stopZoom, a touch at x 360 must be consumed and reach the game again.
        assertTrue(streamView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, now + 150, 360)));
        // Any kind matches, so this is the first packet since before the drag; it being the
        // touch's 0x23 shows the drag itself sent nothing.
        assertEquals(0x23, awaitInput(from, kind -> true).kind);

        // cloud file tasks: the game hands the device a picture (saved to the album, with a toast),
        CloudServer.requestFileTask(2, "shot.png");
        // Any toast ends the wait; its text is compared afterwards.
        run.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // then asks for one: the album opens once, the picked picture goes up under a progress dialog
        CloudServer.requestFileTask(3, "");
        List<Intent> picks = new ArrayList<>();
        run.waitFor(() -> {
            // Each poll drains every pending for-result start and keeps those with request code
            // 1801, so the count below sees all album opens, not only the first.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(game).getNextStartedActivityForResult()) != null; ) {
                if (next.requestCode == 1801) {
                    picks.add(next.intent);
                }
            }
            return !picks.isEmpty();
        });
        // Exactly one pick intent: the album must not be opened twice for one task.
        assertEquals(1, picks.size());
        assertEquals(Intent.ACTION_PICK, picks.get(0).getAction());
        File picture = new File(game.getCacheDir(), "picked.png");
        // The picked picture is the live session's PNG written into the cache, so its bytes are
        // known for the comparison after the upload.
        Files.write(picture.toPath(), CloudServer.live().video.png());
        // The result is delivered straight to the activity with a file URI, as a picker would
        // return it.
        game.onActivityResult(1801, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // putFile stays null until an upload named picked.png has arrived.
        run.waitFor(() -> CloudServer.putFile("picked.png") != null);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), CloudServer.putFile("picked.png"));
        // The upload dialog is checked while it is still the latest dialog; the wait then lets it
        // close once the upload ends.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UploadDialog);
        run.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // the stream drops and the player reconnects to the same game: input reaches it again
        int streams = CloudServer.requests().size();
        CloudServer.dropStream();
        // The reconnect shows up as a new control websocket request after the drop.
        run.waitFor(() -> CloudServer.requests().subList(streams, CloudServer.requests().size())
                .contains("WS GET https://cloud-ls.example:26/control"));
        int before = CloudServer.controlInput().size();
        run.waitFor(() -> {
            // The text is sent again on every poll, since input sent before the control link is
            // back may never arrive; any new packet ends the wait.
            APIFactory.getKeyInput().sendEditorText("again");
            return CloudServer.controlInput().size() > before;
        });
        // Same flow id, so the player rejoined the same game session rather than a new one.
        assertEquals(flow, CloudServer.live().flowId);

        // the float panel's small window button, under its own name, shows the landscape game in a
        // landscape window
        ShadowSettings.setCanDrawOverlays(true);
        // Tapping the float button's view opens the setting panel that holds the small-window
        // entry.
        CloudGameRun.tap(((FloatMenuController) game.fabMenu).config.view);
        TextView smallWindow = game.floatSettingPanel.decorView.findViewById(R.id.small_window_click);
        // The entry must carry the swin_title string as its label.
        assertEquals(game.getString(R.string.swin_title), smallWindow.getText().toString());
        smallWindow.performClick();
        // The window is created and shown asynchronously, so both the field and its showing flag
        // are awaited.
        run.waitFor(() -> game.floatWindow != null && game.floatWindow.showing);
        // Width greater than height: the landscape game gets a landscape window.
        assertTrue(game.floatWindow.layoutParams.width > game.floatWindow.layoutParams.height);
    }
}
