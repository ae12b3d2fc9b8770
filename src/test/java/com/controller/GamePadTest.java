package com.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.controller.gamepad.IGamePadService;
import com.controller.input.virtualController.entity.VirtualGroupEntity;
import com.controller.input.virtualController.entity.VirtualViewEntity;
import com.controller.input.virtualController.view.VirtualControllerElementNew;
import com.controller.keyboard.view.KeyView;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.api.APIFactory;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.binding.video.LightPlayViewManager;
import com.game.usdk.GameUSDKApplication;
import com.game.usdk.plugin.cloudgame.CloudGameActivity;
import com.ralmevex.common.dialog.VrAlertDialog;
import com.telderex.micro.launch.GamePresenter;
import com.telderex.micro.runtime.RuntimeInfoProvider;
import com.telderex.player.CloudPlayImpl;
import com.telderex.micro.play.GameSession;
import com.telderex.micro.play.PlaySession;
import com.telderex.micro.R;
import com.telderex.micro.play.PlayViewBinder;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import stubserver.cloud.CloudGameRun;
import stubserver.cloud.CloudServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The virtual pad on the game screen: from the app's start against the cloud stand-in, and its keys,
 * modes and edits on a test game screen whose input goes to a connection the test supplies. The
 * test from the start runs last, by name: its engine stays on in the process.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(application = Application.class)
public class GamePadTest {
    @Rule
    public final CloudGameRun run = new CloudGameRun();

    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;
    private PlaySession session;
    private LightPlayView playView;
    private HttpServer server;

    /**
     * A game screen whose play session has its render view, with the pad shown over it as at the
     * game's first show; input goes to a connection the test supplies.
     */
    private void showOnTheGameScreen() throws Exception {
        StreamConnection connection = (StreamConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {StreamConnection.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("send")) {
                        sent.add(method.getName() + Arrays.toString(args));
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                });
        Field field = StreamFactory.class.getDeclaredField("streamConnection");
        field.setAccessible(true);
        field.set(null, connection);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DataCenter.getInstance().getAuthSession().context = activity.getApplicationContext();
        DataCenter.getInstance().getAuthSession().uuid = "u1";
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        LightPlayViewManager.getInstance().init(activity); // as the engine's init does
        session = new PlaySession(new PlayViewBinder(), new GameSession());
        session.context = activity;
        session.activityRef = new WeakReference<>(activity);
        session.lightPlay = APIFactory.createILightPlay();
        playView = new LightPlayView(activity);
        container.addView(playView, new FrameLayout.LayoutParams(1280, 720));
        session.setRenderView(playView);
        gamePad().showGamePad();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        DataCenter.getInstance().getCoreData().setControllerGamePadUrl(null);
        DataCenter.getInstance().getCoreData().setPadId(0);
        DataCenter.getInstance().getAuthSession().relativeMode = false;
        StreamFactory.releaseFactory(); // the test's connection goes
        gamePad().onDestroy(); // the pad's singletons and worker thread, as on leaving the game screen
    }

    private VirtualControllerElementNew key(int id) {
        View view = activity.getWindow().getDecorView().findViewWithTag(id);
        assertNotNull("key " + id, view);
        return (VirtualControllerElementNew) view;
    }

    private static void tap(View view) {
        tap(view, 5, 5);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Finger down at (x0, y0), slid to (x1, y1) and lifted there. */
    private static void swipe(View view, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        ShadowLooper.idleMainLooper();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The touch area over the video: the overlay's first child, below the keys. */
    private View video(int anyKey) {
        return ((ViewGroup) key(anyKey).getParent()).getChildAt(0);
    }

    /** Waits for the input that a pad thread (worker, menu, timer) sends. */
    private void awaitSent(String input) throws InterruptedException {
        for (int i = 0; i < 300 && !sent.contains(input); i++) {
            Thread.sleep(10);
        }
        assertTrue(sent.toString(), sent.contains(input));
    }

    /** Draws the key as the screen does; each text it draws, with the alpha it is drawn in. */
    private static List<String> drawn(View key) {
        List<String> texts = new ArrayList<>();
        key.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text + "@" + paint.getAlpha());
            }
        });
        return texts;
    }

    @Test
    public void keyboardKeyAndTriggerReachTheConnection() throws Exception {
        showOnTheGameScreen();
        tap(key(10)); // keyboard key Esc: down, then up
        assertEquals("sendGamepadState[27, 3, 0]", sent.get(0));
        assertEquals("sendGamepadState[27, 4, 0]", sent.get(1));
        sent.clear();
        tap(key(8)); // left trigger: full travel, then released
        assertTrue(sent.get(0), sent.get(0).startsWith("sendGamepadStateFull[0, 0, 0, -1, 0,"));
    }

    @Test
    public void scrollAndClickStickReachTheConnection() throws Exception {
        showOnTheGameScreen();
        int[] keys = {12, 15};
        for (int id : keys) {
            sent.clear();
            View view = key(id);
            view.layout(0, 0, 200, 200);
            swipe(view, 100, 100, 190, 100);
            assertTrue("key " + id + " sent nothing", !sent.isEmpty());
        }
    }

    @Test
    public void serverLayoutOffersItsModesAndLocalModeCanBeChosen() throws Exception {
        showFromServer("{\"gid\":0,\"default_mode\":1,\"controller_list\":[{\"mode\":1,\"name\":\"FPS\",\"keys\":["
                + serverKey(40, 111, 1) + "]}]}", 40);
        tap(key(40)); // the server's scroll key
        assertEquals("sendKeyEvent[1]", sent.get(0));
        IGamePadService pad = gamePad();
        assertEquals(2, pad.getSupportMode().size());
        pad.setVirtualControlType(pad.getSupportMode().get(0)); // the local pad
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getWindow().getDecorView().findViewWithTag(4));
        assertEquals(null, activity.getWindow().getDecorView().findViewWithTag(40));
    }

    /** Serves the layout at the game's gamepad URL and shows the pad from it, once key `shownKey` is up. */
    private void showFromServer(String layout, int shownKey) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pad.json", exchange -> {
            byte[] body = layout.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        DataCenter.getInstance().getCoreData().setControllerGamePadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/pad.json");
        showOnTheGameScreen();
        for (int i = 0; i < 50 && activity.getWindow().getDecorView().findViewWithTag(shownKey) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String serverKey(int id, int viewType, int cmd) {
        return "{\"id\":" + id + ",\"keyLayout\":{\"left\":" + id * 2 + ",\"top\":100,\"width\":80,\"height\":80},"
                + "\"keyData\":{\"viewType\":" + viewType + ",\"cmd\":[" + cmd + "],\"name\":\"k\",\"bgN\":\"button_hl_bg\"}}";
    }

    @Test
    public void longPressSendsTheKeysSecondCommand() throws Exception {
        showOnTheGameScreen();
        View y = key(7); // Y, long press: Back
        long now = SystemClock.uptimeMillis();
        y.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(3300);
        assertTrue(sent.toString(), sent.get(sent.size() - 1).startsWith("sendGamepadStateFull[0, 0, " + (short) (0x8000 | 0x0020) + ","));
    }

    @Test
    public void pcKeyboardTypesKeysWithTheirCodes() throws Exception {
        showOnTheGameScreen();
        gamePad().showKeyboard();
        ShadowLooper.idleMainLooper();
        View board = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        sent.clear();
        findKey(board, "q").performClick();
        assertEquals("sendGamepadState[81, 3, 0]", sent.get(0));
        assertEquals("sendGamepadState[81, 4, 0]", sent.get(1));
        findKey(board, "小写").performClick(); // the capital board
        sent.clear();
        findKey(board, "Q").performClick();
        assertEquals("sendGamepadState[81, 3, 1]", sent.get(0));
    }

    private static View findKey(View view, String text) {
        if (view instanceof KeyView && text.equals(((KeyView) view).getBoundKey().text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findKey(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void debugCommandSetsTheMouseMode() throws Exception {
        showOnTheGameScreen();
        IGamePadService pad = gamePad();
        pad.debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF3001", 2, null, null, null);
        assertEquals(2, pad.debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF4001"));
    }

    @Test
    public void touchOnTheVideoSpawnsTheScreenSticks() throws Exception {
        DataCenter.getInstance().getAuthSession().relativeMode = true;
        DataCenter.getInstance().getCoreData().setPadId(1); // this client holds a pad
        showOnTheGameScreen();
        ViewGroup overlay = (ViewGroup) key(4).getParent();
        // left half of the screen: the left stick (id 1); right half: the right stick (id 2)
        String[] moved = {"\\[0, 0, 0, 0, 0, [1-9]\\d*, -?\\d+, 0, 0]", "\\[0, 0, 0, 0, 0, 0, 0, [1-9]\\d*, -?\\d+]"};
        float[] downX = {100, 600};
        for (int i = 0; i < 2; i++) {
            sent.clear();
            swipe(video(4), downX[i], 400, downX[i] + 60, 400);
            String regex = "sendGamepadStateFull" + moved[i];
            assertTrue(sent.toString(), sent.stream().anyMatch(s -> s.matches(regex)));
            assertEquals("sendGamepadStateFull[0, 0, 0, 0, 0, 0, 0, 0, 0]", sent.get(sent.size() - 1));
            View stick = overlay.getChildAt(overlay.getChildCount() - 1);
            assertEquals(999, stick.getTag());
            assertEquals(View.GONE, stick.getVisibility()); // gone again with the finger
        }
    }

    @Test
    public void touchOnTheVideoSpawnsTheStickOfAServerMode() throws Exception {
        DataCenter.getInstance().getAuthSession().relativeMode = true;
        DataCenter.getInstance().getCoreData().setPadId(1);
        // mode 1 is the list's first entry
        showFromServer("{\"gid\":0,\"default_mode\":1,\"left_screen_joystick_id\":41,\"controller_list\":[{\"mode\":1,\"name\":\"FPS\",\"keys\":["
                + serverKey(41, 101, 64).replace("}}", ",\"isScreenJoystick\":1}}") + "," + serverKey(42, 100, 4096) + "]}]}", 42);
        sent.clear();
        swipe(video(42), 100, 400, 160, 400);
        assertTrue(sent.toString(), sent.stream().anyMatch(s -> s.matches("sendGamepadStateFull\\[0, 0, 0, 0, 0, [1-9]\\d*, -?\\d+, 0, 0]")));
    }

    @Test
    public void stickPushedStraightUpReportsUp() throws Exception {
        showFromServer("{\"gid\":0,\"default_mode\":1,\"controller_list\":[{\"mode\":1,\"name\":\"FPS\",\"keys\":["
                + serverKey(43, 101, 64) + "]}]}", 43);
        View stick = key(43);
        stick.layout(0, 0, 200, 200);
        swipe(stick, 100, 100, 100, 40);
        assertTrue(sent.toString(), sent.stream().anyMatch(s -> s.matches("sendGamepadStateFull\\[0, 0, 0, 0, 0, 0, [1-9]\\d*, 0, 0]")));
    }

    @Test
    public void mouseButtonsPickTheButtonATapOnTheVideoClicks() throws Exception {
        DataCenter.getInstance().getCoreData().setPadId(1);
        showFromServer("{\"gid\":0,\"default_mode\":1,\"default_mouse_enable\":1,\"default_mouse_mode\":2,\"controller_list\":[{\"mode\":1,"
                + "\"name\":\"PC\",\"keys\":[" + serverKey(41, 107, 1) + "," + serverKey(42, 107, 3) + "]}]}", 42);
        int[][] keyAndButton = {{42, 3}, {41, 1}}; // right mouse key, then left
        for (int[] pick : keyAndButton) {
            tap(key(pick[0]));
            sent.clear();
            tap(video(41)); // relative-click mode: a tap on the video clicks the picked button
            assertEquals(Arrays.asList("sendAxisEvent[7, " + pick[1] + "]", "sendAxisEvent[8, " + pick[1] + "]"), sent);
        }
    }

    @Test
    public void absoluteMouseTapLandsWhereTheFingerIs() throws Exception {
        // mouse mode 0 (absolute): the first tap is the first press, before any size was known
        DataCenter.getInstance().getCoreData().setPadId(1);
        showFromServer("{\"gid\":0,\"default_mode\":1,\"default_mouse_enable\":1,\"default_mouse_mode\":0,\"controller_list\":[{\"mode\":1,"
                + "\"name\":\"PC\",\"keys\":[" + serverKey(41, 107, 1) + "]}]}", 41);
        sent.clear();
        tap(video(41), 600, 300);
        assertEquals(2, sent.size());
        for (String press : sent) { // down (8) and up (9), both away from the left edge
            assertTrue(sent.toString(), press.matches("sendTouchEvent\\[1, 1, [89], 9, [1-9]\\d*, \\d+]"));
        }
    }

    @Test
    public void directionPadPressesAndReleasesItsKeyOnTheWorkerThread() throws Exception {
        showOnTheGameScreen();
        swipe(key(13), 90, 90, 170, 90); // WASD pad, pushed right: D
        awaitSent("sendGamepadState[68, 4, 0]");
        assertEquals(Arrays.asList("sendGamepadState[68, 3, 0]", "sendGamepadState[68, 4, 0]"), sent);
    }

    @Test
    public void roundMenuSendsTheSectorKeyTheFingerIsLiftedOn() throws Exception {
        showOnTheGameScreen();
        swipe(key(14), 60, 60, 115, 60); // press the centre, slide into the first sector: LB
        awaitSent("sendGamepadStateFull[0, 0, 0, 0, 0, 0, 0, 0, 0]");
        assertEquals(Arrays.asList("sendGamepadStateFull[0, 0, 256, 0, 0, 0, 0, 0, 0]", "sendGamepadStateFull[0, 0, 0, 0, 0, 0, 0, 0, 0]"), sent);
    }

    @Test
    public void alphaSettingFadesTheKeys() throws Exception {
        showOnTheGameScreen();
        assertEquals(Arrays.asList("A@" + 70 * 255 / 100), drawn(key(4))); // 70 % by default
        gamePad().setVirtualControlAlpha(30);
        assertEquals(30, gamePad().getVirtualControlAlpha());
        assertEquals(Arrays.asList("A@" + 30 * 255 / 100), drawn(key(4)));
    }

    @Test
    public void descriptionsToggleAndNameDescriptionModeLoadsTheLayoutWithoutThem() throws Exception {
        showOnTheGameScreen();
        IGamePadService pad = gamePad();
        pad.toggleDesc(true);
        assertEquals(Arrays.asList("跳跃@178"), drawn(key(4))); // the description instead of the name
        pad.showNameDesc(true); // names with descriptions: the pad reloads from simple-nodesc.json
        pad.setVirtualControlType(pad.getCurrentVirtualType());
        assertEquals(Arrays.asList("A@178"), drawn(key(4)));
    }

    /** The local layout the edit bar saves: <user dir>/<gid>_-1.json. */
    private File savedFile() {
        return new File(activity.getFilesDir(), "gamepad/u1/" + DataCenter.getInstance().getCoreData().getCloudGameId() + "_-1.json");
    }

    /** A saved layout, parsed as the loader reads it. */
    private static VirtualGroupEntity saved(File file) throws Exception {
        return new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), "UTF-8"), VirtualGroupEntity.class);
    }

    private static VirtualViewEntity savedKey(VirtualGroupEntity layout, int id) {
        return layout.keys.stream().filter(k -> k.id == id).findFirst().orElse(null);
    }

    private void editBar(int button) {
        activity.getWindow().getDecorView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editingDragsResizesAndRenamesKeys() throws Exception {
        showOnTheGameScreen();
        gamePad().startEditHandleMode();
        ShadowLooper.idleMainLooper();
        swipe(key(5), 10, 10, -90, 10); // B dragged 100 px left
        tap(key(4)); // A: its key dialog
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_desc)).setText("跳");
        dialog.findViewById(R.id.img_big).performClick(); // one size step up: 1.4 -> 1.8
        dialog.findViewById(R.id.btn_apply).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the resize animation
        editBar(R.id.img_aply);
        VirtualGroupEntity layout = saved(savedFile());
        assertEquals(1080, savedKey(layout, 5).keyLayout.left);
        assertEquals("跳", savedKey(layout, 4).keyData.name);
        assertEquals(90 * 18 / 14, savedKey(layout, 4).keyLayout.width);
        assertEquals(3, savedKey(layout, 4).keyLayout.level);
    }

    @Test
    public void editingDeletesAndAddsKeysAndRecoverRestoresTheDefault() throws Exception {
        showOnTheGameScreen();
        IGamePadService pad = gamePad();
        pad.startEditHandleMode();
        ShadowLooper.idleMainLooper();
        tap(key(6)); // X: its key dialog, delete, confirm
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        editBar(R.id.img_add); // add: pad keys, the first one (A)
        Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text_handle).performClick();
        View add = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(((ViewGroup) add.findViewById(R.id.rel_addKey)).getChildAt(0));
        add.findViewById(R.id.btn_apply_add).performClick();
        editBar(R.id.img_aply);
        VirtualGroupEntity layout = saved(savedFile());
        assertEquals(null, savedKey(layout, 6));
        assertEquals(Arrays.asList(4096), savedKey(layout, 16).keyData.cmd);
        assertNotNull(activity.getWindow().getDecorView().findViewWithTag(16));

        pad.startEditHandleMode();
        ShadowLooper.idleMainLooper();
        editBar(R.id.img_recover);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(key(6));
        assertEquals(null, activity.getWindow().getDecorView().findViewWithTag(16));
        assertFalse(savedFile().exists());
    }

    /**
     * The pad from the app's start over the cloud game's stream (the stand-in's): up above the
     * stream once the game shows, its keys reaching the stand-in's control socket as pad buttons,
     * a key added on the add-key choice the finger is on, the edited layout saved under the
     * player and the game; above the stream again once the game is entered again, and the edited
     * layout shown in the next start.
     */
    @Test
    @Config(application = GameUSDKApplication.class, qualifiers = "w720dp-h1280dp-mdpi")
    public void virtualPadOverTheCloudStreamFromTheStart() throws Exception {
        CloudGameActivity game = run.play();
        activity = game;
        session = (PlaySession) ((CloudPlayImpl) ((RuntimeInfoProvider) ((GamePresenter) game.gamePresenter).sdk).delegate).presenter;
        run.waitFor(() -> game.getWindow().getDecorView().findViewWithTag(4) != null);
        playView = LightPlayViewManager.getInstance().getPlayView();
        View overlay = (View) key(4).getParent();
        assertSame(playView, overlay.getParent());
        assertTrue(playView.indexOfChild(overlay) > playView.indexOfChild((View) playView.getStreamView().getParent()));

        int from = CloudServer.controlInput().size();
        tap(key(4)); // A: pressed, released
        assertEquals(Arrays.asList(0x1000, 0), padButtons(from, 2));
        from = CloudServer.controlInput().size();
        tap(key(3)); // A+B: A, then B with it; A let go, then B
        assertEquals(Arrays.asList(0x1000, 0x3000, 0x2000, 0), padButtons(from, 4));

        gamePad().startEditHandleMode();
        ShadowLooper.idleMainLooper();
        editBar(R.id.img_add);
        Shadows.shadowOf(game.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text_handle).performClick();
        ShadowLooper.idleMainLooper();
        View add = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        float dp = add.getResources().getDisplayMetrics().density;
        tap(add.findViewById(R.id.rel_addKey), 60 * dp, 150 * dp); // a finger on the choice at (20, 110) dp: LB
        add.findViewById(R.id.btn_apply_add).performClick();
        editBar(R.id.img_aply);
        VirtualGroupEntity layout = saved(new File(game.getFilesDir(), "gamepad/700001/1001_-1.json")); // the stand-in's player, the app's game
        assertEquals(Arrays.asList(256), savedKey(layout, 16).keyData.cmd);

        // the game entered again (the server's notice 7) rebuilds the stream's container: the pad is above it again
        View stream = playView.getStreamView();
        CloudServer.notice(7, "enter again");
        run.waitFor(() -> playView.getStreamView() != stream);
        assertTrue(playView.indexOfChild(overlay) > playView.indexOfChild((View) playView.getStreamView().getParent()));

        // quit, then the next start of the same player: the pad shows the layout edited in this one
        int released = CloudServer.releasedFlows().size();
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((VrAlertDialog) game.gameFragment.secondaryDialog).firstButton.performClick();
        run.waitFor(() -> CloudServer.releasedFlows().size() > released);
        run.statuses.clear();
        activity = run.play();
        run.waitFor(() -> activity.getWindow().getDecorView().findViewWithTag(4) != null);
        key(16); // the LB key added above
    }

    /** The button field of the pad-state packets (kind 30) the stand-in's control socket gets after the first `from`, once `count` are there. */
    private List<Integer> padButtons(int from, int count) throws InterruptedException {
        List<Integer> buttons = new ArrayList<>();
        run.waitFor(() -> {
            List<CloudServer.Input> input = CloudServer.controlInput();
            buttons.clear();
            for (CloudServer.Input packet : input.subList(from, input.size())) {
                if (packet.type == 0x0206 && packet.kind == 30) {
                    buttons.add((int) ByteBuffer.wrap(packet.payload).order(ByteOrder.LITTLE_ENDIAN).getShort(24));
                }
            }
            return buttons.size() >= count;
        });
        return buttons;
    }

    private IGamePadService gamePad() throws Exception {
        Field field = PlaySession.class.getDeclaredField("gamePad");
        field.setAccessible(true);
        return (IGamePadService) field.get(session);
    }
}
