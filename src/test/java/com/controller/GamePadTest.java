package com.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.controller.gamepad.IGamePadService;
import com.controller.input.virtualController.view.VirtualControllerElementNew;
import com.controller.keyboard.view.KeyView;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.api.APIFactory;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.binding.video.LightPlayViewManager;
import com.telderex.micro.play.GameSession;
import com.telderex.micro.play.PlaySession;
import com.telderex.micro.play.PlayViewBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The virtual pad from the game screen: shown over the stream, its keys reaching the stream connection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GamePadTest {
    private final List<String> sent = new ArrayList<>();
    private Activity activity;
    private PlaySession session;
    private LightPlayView playView;

    @Before
    public void setUp() throws Exception {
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
    }

    /** The game screen hands its render view over; the pad comes up over it. */
    private void showOnTheGameScreen() {
        session.setRenderView(playView);
        ShadowLooper.idleMainLooper();
    }

    private VirtualControllerElementNew key(int id) {
        View view = activity.getWindow().getDecorView().findViewWithTag(id);
        assertNotNull("key " + id, view);
        return (VirtualControllerElementNew) view;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void padShowsOverTheStreamAndItsKeysReachTheConnection() {
        showOnTheGameScreen();
        tap(key(4)); // A
        assertTrue(sent.toString(), sent.get(0).startsWith("sendGamepadStateFull[0, 0, " + 0x1000 + ","));
        assertTrue(sent.get(1).startsWith("sendGamepadStateFull[0, 0, 0,"));
        sent.clear();
        tap(key(10)); // keyboard key Esc: down, then up
        assertEquals("sendGamepadState[27, 3, 0]", sent.get(0));
        assertEquals("sendGamepadState[27, 4, 0]", sent.get(1));
        sent.clear();
        tap(key(8)); // left trigger: full travel, then released
        assertTrue(sent.get(0), sent.get(0).startsWith("sendGamepadStateFull[0, 0, 0, -1, 0,"));
    }

    @Test
    public void scrollCombinationAndClickStickReachTheConnection() {
        showOnTheGameScreen();
        int[] keys = {12, 3, 15};
        for (int id : keys) {
            sent.clear();
            View view = key(id);
            view.layout(0, 0, 200, 200);
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, 190, 100, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 190, 100, 0));
            ShadowLooper.idleMainLooper();
            assertTrue("key " + id + " sent nothing", !sent.isEmpty());
        }
    }

    @Test
    public void serverLayoutOffersItsModesAndLocalModeCanBeChosen() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pad.json", exchange -> {
            byte[] body = ("{\"gid\":0,\"default_mode\":1,\"controller_list\":[{\"mode\":1,\"name\":\"FPS\",\"keys\":[{\"id\":40,"
                    + "\"keyLayout\":{\"left\":100,\"top\":100,\"width\":80,\"height\":80},"
                    + "\"keyData\":{\"viewType\":111,\"cmd\":[1],\"name\":\"up\",\"bgN\":\"button_hl_bg\"}}]}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            DataCenter.getInstance().getCoreData().setControllerGamePadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/pad.json");
            showOnTheGameScreen();
            for (int i = 0; i < 50 && activity.getWindow().getDecorView().findViewWithTag(40) == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            tap(key(40)); // the server's scroll key
            assertEquals("sendKeyEvent[1]", sent.get(0));
            IGamePadService pad = gamePad();
            assertEquals(2, pad.getSupportMode().size());
            pad.setVirtualControlType(pad.getSupportMode().get(0)); // the local pad
            ShadowLooper.idleMainLooper();
            assertNotNull(activity.getWindow().getDecorView().findViewWithTag(4));
            assertEquals(null, activity.getWindow().getDecorView().findViewWithTag(40));
        } finally {
            DataCenter.getInstance().getCoreData().setControllerGamePadUrl(null);
            server.stop(0);
        }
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
    public void editedLayoutIsSavedAsGidAndMode() throws Exception {
        showOnTheGameScreen();
        IGamePadService pad = gamePad();
        pad.startEditHandleMode();
        ShadowLooper.idleMainLooper();
        View apply = activity.getWindow().getDecorView().findViewById(com.telderex.micro.R.id.img_aply);
        apply.performClick();
        File saved = new File(activity.getFilesDir(), "gamepad/u1/" + DataCenter.getInstance().getCoreData().getCloudGameId() + "_-1.json");
        assertTrue(saved.getPath(), saved.isFile());
    }

    @Test
    public void debugCommandSetsTheMouseMode() throws Exception {
        showOnTheGameScreen();
        IGamePadService pad = gamePad();
        pad.debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF3001", 2, null, null, null);
        assertEquals(2, pad.debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF4001"));
    }

    private IGamePadService gamePad() throws Exception {
        Field field = PlaySession.class.getDeclaredField("gamePad");
        field.setAccessible(true);
        return (IGamePadService) field.get(session);
    }
}
