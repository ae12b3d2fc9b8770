/*
 * Runs the game screen under Robolectric against a loopback HTTP server that serves the app config
 * and any other requested file. setUp starts the server, clears FileProvider's cached roots,
 * lowers the target SDK and calls MicroManager.init with a config URL on that server, so init
 * always comes before start() builds the activity; tearDown destroys the screen and stops the
 * server. Tests either let the config arrive through awaitConfig or set state directly, then press
 * keys, buttons and switches and check the resulting dialogs, started intents and views. Where SDK
 * calls matter, the presenter's sdk is swapped for recordingSdk's proxy, whose calls list and
 * captured frame callback the assertions read.
 */
package com.telderex.micro.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralmevex.common.dialog.VrAlertDialog;
import com.sun.net.httpserver.HttpServer;
import com.telderex.micro.R;
import com.telderex.micro.activities.WebViewActivity;
import com.telderex.micro.core.MicroManager;
import com.telderex.micro.floatwindow2.FloatMenuController;
import com.telderex.micro.floatwindow2.WindowFloatView;
import com.telderex.micro.subaccount.SubAccountManager;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.sdk.TaskCallback;
import com.telderex.sdk.YiKe;
import com.telderex.sdk.YiKeProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The game screen from MicroManager.init: its app config comes from the test's own server on
 * loopback (the config URL init is given).
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Created fresh in each setUp and stopped in tearDown, so each test sees only its own
     * requests.
     */
    private HttpServer server;
    /**
     * Every request path the server saw, in arrival order; it is copy-on-write because the
     * server's handler thread appends while the test thread polls it with contains.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    // No app config unless a test sets one: the screen then stays on its loading view.
    private volatile String appConfig = "null";

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress when building
        // URLs; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            // Only paths ending in /app_config get the JSON wrapper, with appConfig spliced in as
            // raw JSON text, so the default "null" gives {"app_config":null}; any other path, such
            // as /new.apk, gets four fixed bytes, enough for a download to complete.
            byte[] body = exchange.getRequestURI().getPath().endsWith("/app_config")
                    ? ("{\"app_config\":" + appConfig + "}").getBytes(StandardCharsets.UTF_8)
                    : new byte[]{1, 2, 3, 4};
            // The body length is given up front, so the response is sent with a fixed length and
            // must match the bytes written next.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the body stream ends the exchange; without it the client would keep waiting
            // for the rest of the response.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // FileProvider caches its roots statically, and each test has its own files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so once made accessible it is read with null as the
        // receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric refuses every unflagged receiver at target 34, even one for system broadcasts
        // only (the network observer's CONNECTIVITY_ACTION), which a device allows.
        app.getApplicationInfo().targetSdkVersion = 33;
        // Every init value is a string; configUrl is what sends the app-config request to this
        // test's server.
        Bundle bundle = new Bundle();
        bundle.putString("appId", "app");
        bundle.putString("bizId", "biz");
        bundle.putString("accessKey", "key");
        bundle.putString("secret", "secret");
        bundle.putString("gid", "1001");
        bundle.putString("configUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/app_config");
        // Repeated in every test because each server gets a new port, and it must run before
        // start() builds the screen.
        MicroManager.init(app, true, bundle);
    }

    /**
     * Set only by start(); a test that never starts a screen leaves it null, and tearDown then
     * skips the lifecycle calls.
     */
    private ActivityController<GameActivity> controller;

    @After
    public void tearDown() {
        // The sub-account manager outlives the screen; destroying it drops the screen's observer.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // A delay of 0 stops the server at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    private ActivityController<GameActivity> start() {
        // Runs the launch sequence through resume, so the views, the presenter and the config
        // request all exist when the test gets the activity.
        controller = Robolectric.buildActivity(GameActivity.class).create().start().postCreate(null).resume();
        return controller;
    }

    /** Runs the main thread until the screen holds the app config its request brought. */
    private void awaitConfig() throws InterruptedException {
        // Reaches into the presenter's data source, whose appConfig field becomes non-null once
        // the config response has been parsed.
        GameDataSource data = (GameDataSource) ((GamePresenter) controller.get().gamePresenter).gameData;
        // Polls up to 200 times 50 ms, about 10 seconds, idling the main looper each round so work
        // posted from the request thread runs; a timeout ends the loop without failing and leaves
        // the assertions to fail.
        for (int i = 0; i < 200 && data.appConfig == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // One more idle after the field is set lets the handling of the new config, such as
        // opening a page or a dialog, run before the test checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void redirectOpensWebPageAndFinishes() throws Exception {
        // A config with an enabled redirect: the screen should open its URL in WebViewActivity and
        // finish itself.
        appConfig = "{\"redirect\":{\"enabled\":true,\"url\":\"https://example.invalid/notice\"}}";
        GameActivity activity = start().get();
        awaitConfig();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.invalid/notice", next.getDataString());
        assertTrue(next.getBooleanExtra("isTwoBack", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forceUpgradeButtonDownloadsTheNewVersion() throws Exception {
        String apkUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/new.apk";
        // The versionCode is set high so the config's version exceeds the app's, and force makes
        // the upgrade mandatory, so a dialog must show; the APK URL points back at this server.
        appConfig = "{\"upgradeInfo\":{\"versionCode\":999999,\"force\":true,\"url\":\"" + apkUrl + "\"}}";
        GameActivity activity = start().get();
        awaitConfig();

        GamePresenter presenter = (GamePresenter) activity.gamePresenter;
        assertNotNull(presenter.forceUpgradeDialog);
        assertTrue(presenter.forceUpgradeDialog.dialog.isShowing());
        // The button reaches the presenter through its host: no ClassCastException, a download.
        presenter.forceUpgradeDialog.button.performClick();
        // The download runs off the main thread, so the test polls the server's path list up to
        // 100 times 50 ms, about 5 seconds.
        for (int i = 0; i < 100 && !paths.contains("/new.apk"); i++) {
            Thread.sleep(50);
        }
        assertTrue(paths.contains("/new.apk"));
    }

    @Test
    public void backShowsExitDialogByDownloadState() {
        GameActivity activity = start().get();
        // The first back press, with no download_state saved, brings the plain exit guide.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        VrAlertDialog neither = (VrAlertDialog) activity.gameFragment.secondaryDialog;
        assertEquals(activity.getString(R.string.alert_back_guide_one), neither.messageText.toString());
        // Dismissed so that the next back press builds a fresh dialog.
        neither.dialog.dismiss();

        // A saved download_state of "1" turns the same back press into the downloaded variant with
        // its restart button.
        SharePrefsUtil.writeKeyValue(activity, "download_state", "1");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        VrAlertDialog downloaded = (VrAlertDialog) activity.gameFragment.secondaryDialog;
        assertEquals(activity.getString(R.string.downloaded_alert_text_one), downloaded.messageText.toString());
        assertEquals(activity.getString(R.string.res_download_restart), downloaded.secondText.toString());
    }

    @Test
    public void installedGameExitDialogOpensTheGame() {
        GameActivity activity = start().get();
        GameDataSource data = (GameDataSource) ((GamePresenter) activity.gamePresenter).gameData;
        // Set directly instead of through the server, since only the game APK's package name
        // matters for the installed check.
        data.appConfig = new Gson().fromJson("{\"gameApk\":{\"ApkRes\":{\"packageName\":\"com.example.fullgame\"}}}", AppConfig.class);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.fullgame";
        // Installing the package and registering a launcher activity for it is what lets the exit
        // dialog treat the game as installed and openable.
        shadowOf(activity.getPackageManager()).installPackage(game);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.example.fullgame";
        main.activityInfo.name = "com.example.fullgame.Main";
        // The registered intent must match the one the code resolves: ACTION_MAIN,
        // CATEGORY_LAUNCHER and the package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.fullgame"), main);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        VrAlertDialog installed = (VrAlertDialog) activity.gameFragment.secondaryDialog;
        assertEquals(activity.getString(R.string.installed_alert_text), installed.messageText.toString());
        // The second button must open the installed game's launcher activity and finish the
        // screen.
        installed.secondButton.performClick();
        assertEquals("com.example.fullgame.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installedGameWithoutLauncherActivityOpensNothing() {
        GameActivity activity = start().get();
        // No resolve info is registered for this package, so there is no launcher activity and
        // nothing may be started.
        GameFragment.launchInstalledApp(activity, "com.example.nolauncher");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void maintenanceRestartAndUnstableNetworkShowTheirDialogs() {
        GameActivity activity = start().get();
        GamePresenter presenter = (GamePresenter) activity.gamePresenter;
        // The proxy replaces the real SDK, so the dialogs' actions only get recorded.
        presenter.sdk = recordingSdk();

        // Each status goes straight into the presenter's listener and must leave its own dialog as
        // the latest one shown.
        presenter.statusListener.onStatus(2016, 0, true, new Bundle());
        TextView maintaining = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.alert_game_maintaining_one), maintaining.getText().toString());

        Bundle restart = new Bundle();
        restart.putString("message", "game restarted");
        // For this status the dialog shows the bundle's message text as given, with a restart
        // button as its second button.
        presenter.statusListener.onStatus(2007, 0, true, restart);
        TextView restarted = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("game restarted", restarted.getText().toString());
        assertEquals(activity.getString(R.string.alert_btn_restart_game),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.second)).getText().toString());

        presenter.statusListener.onStatus(2586, 0, false, new Bundle());
        TextView unstable = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.alert_network_unstable_one), unstable.getText().toString());
    }

    @Test
    public void subAccountTimeoutCheckerStartsOnCreate() {
        start();
        // Starting the screen alone must give the manager its timeout handler and at least one
        // sub-account.
        assertNotNull(SubAccountManager.getInstance().handler);
        assertTrue(SubAccountManager.getInstance().subAccounts.size() > 0);
    }

    /** A YiKe that records each call as "name" or "name:arg0" and keeps the frame-capture callback. */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private volatile TaskCallback captureCallback;

    private YiKe recordingSdk() {
        // One dynamic proxy handler implements every YiKe method, so no method has to be written
        // out.
        return (YiKe) Proxy.newProxyInstance(YiKe.class.getClassLoader(), new Class<?>[]{YiKe.class},
                (proxy, method, args) -> {
                    // Only the first argument is recorded, so setVideoLevel(2) becomes
                    // "setVideoLevel:2", and a call without arguments is just its name.
                    calls.add(args != null && args.length > 0 ? method.getName() + ":" + args[0] : method.getName());
                    if (method.getName().equals("captureFrame")) {
                        // Kept so the test completes the capture itself, choosing the result code
                        // and the bitmap.
                        captureCallback = (TaskCallback) args[0];
                    }
                    // Gives false, 0 or an empty Bundle for those return types and null for every
                    // other type, void methods included.
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == Bundle.class) return new Bundle();
                    return null;
                });
    }

    @Test
    public void floatPanelSetsQualitySuspendAndRestart() {
        GameActivity activity = start().get();
        GamePresenter presenter = (GamePresenter) activity.gamePresenter;
        presenter.sdk = recordingSdk();
        FloatSettingPanel panel = activity.floatSettingPanel;

        // The third quality item maps to level 2, which is both sent to the SDK and saved under
        // video_level_setting.
        panel.qualityChoose.findViewById(R.id.third_item).performClick();
        assertTrue(calls.contains("setVideoLevel:2"));
        assertEquals(2, SharePrefsUtil.getSharedPreferences(activity).getInt("video_level_setting", -1));

        // Turning suspend on asks for confirmation first; the dialog's second button confirms it.
        panel.suspendSwitch.setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.second).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming sets a 3600-second session timeout on the SDK and stores the same value in
        // YiKeProperties.
        assertTrue(calls.contains("setSessionTimeout:3600"));
        assertEquals(3600, YiKeProperties.getInt("suspendTimeout"));
        assertTrue(panel.suspendStarted);

        panel.decorView.findViewById(R.id.restart_game_click).performClick();
        assertTrue(calls.contains("restartGame"));

        // The download bar pauses and resumes the background download.
        activity.reportProgress(50f, 100, 1000L, 500L);
        // The progress just reported gives the bar a running state, so the first click pauses and
        // the second starts again.
        panel.downloadProgressBar.stateText.performClick();
        assertTrue(calls.contains("pauseDownload"));
        panel.downloadProgressBar.stateText.performClick();
        assertTrue(calls.contains("startDownload"));

        // Without the overlay permission the small window first asks for it.
        panel.decorView.findViewById(R.id.small_window_click).performClick();
        TextView ask = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.swin_alert_without_permission), ask.getText().toString());
        // The second button leads to the system's overlay permission screen, started for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.second).performClick();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /** The game screen hides its floating button (FAB config hidden) and shows it again. */
    @Test
    public void floatButtonShowsAgainAfterItWasHidden() {
        GameActivity activity = start().get();
        activity.showFabMenu();
        activity.hideFabMenu();
        activity.showFabMenu();
        ShadowLooper.idleMainLooper();
        // Unwraps the controller and float view to check that the button view itself is back in
        // the window.
        View button = ((WindowFloatView) ((FloatMenuController) activity.fabMenu).view).view;
        assertTrue(button.isAttachedToWindow());
    }

    @Test
    public void newSubAccountSnapshotsFrameThenShowsSwitchLoading() {
        GameActivity activity = start().get();
        GamePresenter presenter = (GamePresenter) activity.gamePresenter;
        presenter.sdk = recordingSdk();
        Bundle extras = new Bundle();
        extras.putString("uuid", "7");
        extras.putString("flowId", "flow");
        // The event with a uuid and flowId goes to every registered listener, the screen's
        // presenter among them.
        SubAccountManager.getInstance().notifyListeners(1, extras);
        // Listeners are called on the main thread 20 ms later.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // The presenter raises the session timeout to 10800 seconds and asks for a frame capture,
        // whose callback the proxy keeps.
        assertTrue(calls.contains("setSessionTimeout:10800"));

        // Completing the capture with code 0 and no bitmap is enough to bring up the switch
        // loading view.
        captureCallback.onResult(0, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals(activity.getString(R.string.multi_create_loading), activity.switchingText.getText().toString());
    }

    @Test
    public void shareButtonSharesTheCapturedFrame() throws Exception {
        GameActivity activity = start().get();
        GamePresenter presenter = (GamePresenter) activity.gamePresenter;
        presenter.sdk = recordingSdk();
        activity.gameFragment.rootView.findViewById(R.id.share_img).performClick();
        // The recorded calls serve as the failure message, showing what was called if no share
        // capture was requested.
        assertTrue(calls.toString(), captureCallback instanceof ShareBitmapCallback);

        // The chooser is read from the application's started activities and polled for about 5
        // seconds, since the share may finish after the callback returns.
        captureCallback.onResult(0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Intent chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent, which must carry a JPEG type.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
    }

    @Test
    public void sessionStatusesDriveTheGameScreen() {
        GameActivity activity = start().get();
        GamePresenter presenter = (GamePresenter) activity.gamePresenter;
        presenter.sdk = recordingSdk();

        Bundle queue = new Bundle();
        queue.putInt("rank", 3);
        queue.putInt("total", 9);
        // A queue status with rank 3 of 9 shows the same formatted text on the loading view and in
        // the rank label.
        presenter.statusListener.onStatus(2008, 0, false, queue);
        String queueText = activity.getString(R.string.queue_status, 3, 9);
        assertEquals(queueText, activity.gameFragment.loadingText.getText().toString());
        assertEquals(queueText, activity.rankText.getText().toString());

        presenter.statusListener.onStatus(2006, 0, false, new Bundle());
        TextView idle = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.alert_idle), idle.getText().toString());

        Bundle rotation = new Bundle();
        rotation.putInt("rotation", 1);
        // A rotation value of 1 must turn the screen to portrait.
        presenter.statusListener.onStatus(2054, 0, false, rotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // The overlay shows once the panel's network switch is on.
        activity.floatSettingPanel.netStateSwitch.setChecked(true);
        Bundle rt = new Bundle();
        rt.putInt("rtt", 150);
        rt.putInt("lossRate", 1);
        rt.putInt("kbps", 20000);
        // With rtt 150 and 20000 kbps the overlay must read 150ms and 2.50MB/S, that is 20000 / 8
        // = 2500 KB per second, divided by 1000.
        presenter.statusListener.onStatus(2587, 0, false, rt);
        assertEquals(View.VISIBLE, activity.gameFragment.streamInfoText.getVisibility());
        assertTrue(activity.gameFragment.streamInfoText.getText().toString().contains("150ms"));
        assertTrue(activity.gameFragment.streamInfoText.getText().toString().contains("2.50MB/S"));
    }
}
