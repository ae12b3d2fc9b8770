/*
 * Exercises GameUSDK plugins on a started AppActivity under Robolectric: text and link sharing,
 * reward-video ad init, load and completion, a failed ad load, and the JsApi call that saves a
 * page's image. Tests that reach the network open an SdkServer in try-with-resources. Its handler
 * answers by URI and returns null for anything else, and those tests wait with SdkServer.waitFor.
 * The remaining tests settle their work by idling the main looper. Every test launches through
 * start(), which grants permissions before the activity is built.
 */
package com.game.usdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.model.GameUADConfig;
import com.game.usdk.plugin.share.IShareCallback;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.plugin.share.config.TextShareConfig;
import com.game.usdk.plugin.share.config.UrlShareConfig;
import com.game.usdk.weidget.webview.JsApi;
import com.m2.m2frame.AppActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The share and reward-ad plugins named in the config asset, and saving a page's image.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    /**
     * Granting permissions before the activity is built lets start-up code that checks them see
     * them granted; idling the looper afterwards lets work posted during setup finish before a
     * test begins.
     */
    private AppActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void shareWithoutAppIdAsksTheServerThenSendsToWeChat() throws Exception {
        AppActivity activity = start();
        // Only the wxshare request is answered, returning an appId; the options below carry no
        // appId, so the share has to fetch it.
        try (SdkServer server = new SdkServer((host, uri, form) -> uri.contains("c=c_wxshare")
                ? "{\"code\":1,\"msg\":\"ok\",\"data\":{\"appId\":\"wx123\"}}" : null)) {
            TextShareConfig text = new TextShareConfig();
            text.setContent("come and play");
            text.setDesc("invite");
            // Scene 1 with share type 1 and a TextShareConfig, and no appId() call, unlike the
            // link test.
            final ShareOptions options = new ShareOptions.Builder().scene(1).type(1, text).build();
            final List<String> failures = new ArrayList<>();
            GameUSDK.getInstance().share(activity, options, new IShareCallback() {
                @Override
                public void shareSuccess() {
                }

                @Override
                public void shareFail(int errorCode, String errorMsg) {
                    failures.add(errorCode + " " + errorMsg);
                }
            });
            // The fetched appId is written back into this same options object, so polling it shows
            // when the server round trip has finished.
            SdkServer.waitFor(() -> "wx123".equals(options.getAppId()));
            // The wxshare request's form must carry game_id 1000.
            assertEquals("1000", server.find("share-api.example", "c=c_wxshare").form.get("game_id"));
            assertTrue(failures.isEmpty());
            // the WeChat scene sent the text and closed its loading dialog
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void linkShareWithAThumbnailOfTheThumbSizeIsSent() throws Exception {
        AppActivity activity = start();
        UrlShareConfig link = new UrlShareConfig();
        link.setShareUrl("https://game.example/invite");
        link.setTitle("invite");
        link.setThumbBmp(Bitmap.createBitmap(new int[150 * 150], 150, 150, Bitmap.Config.ARGB_8888)); // immutable, 150x150
        final List<String> failures = new ArrayList<>();
        // The appId is given here, so no server call is needed and one idle of the main looper
        // finishes the share.
        GameUSDK.getInstance().share(activity, new ShareOptions.Builder().appId("wx123").scene(1).type(3, link).build(), new IShareCallback() {
            @Override
            public void shareSuccess() {
            }

            @Override
            public void shareFail(int errorCode, String errorMsg) {
                failures.add(errorCode + " " + errorMsg);
            }
        });
        ShadowLooper.idleMainLooper();
        // Passing failures as the message shows any error code and text when the share failed.
        assertTrue(failures.toString(), failures.isEmpty());
        // The loading dialog shown during the share must be closed by the time the looper is idle.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rewardVideoGivesTheRewardWithItsMediaExtra() {
        AppActivity activity = start();
        final List<String> events = new ArrayList<>();
        // The looper is idled after initAd so its callback runs before loadAd, which puts "init"
        // at the head of the event list.
        GameUSDK.getInstance().initAd(activity, new GameUInitListener() {
            @Override
            public void initSuccess() {
                events.add("init");
            }

            @Override
            public void initFail(int code, String msg) {
                events.add("initFail " + code);
            }
        });
        ShadowLooper.idleMainLooper();
        GameUADConfig config = new GameUADConfig();
        // The media extra m1 must come back unchanged through onAdComplete.
        config.setAdCde("945000001");
        config.setMediaExtra("m1");
        GameUSDK.getInstance().loadAd(activity, config, new GameULoadAdListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdComplete(String mediaExtra) {
                events.add("complete " + mediaExtra);
            }

            @Override
            public void onAdError(int code, String msg) {
                events.add("error " + code);
            }
        });
        ShadowLooper.idleMainLooper();
        // The reward video is shown as a dialog; clicking the first Button found in its tree ends
        // it.
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        button(video.getWindow().getDecorView()).performClick();
        // The order is fixed: init, show, complete with m1, then error -303, reported after the
        // button click.
        assertEquals("[init, show, complete m1, error -303]", events.toString());
    }

    @Test
    public void aFailedAdLoadReachesTheListener() {
        AppActivity activity = start();
        final List<String> events = new ArrayList<>();
        GameUSDK.getInstance().initAd(activity, new GameUInitListener() {
            @Override
            public void initSuccess() {
            }

            @Override
            public void initFail(int code, String msg) {
            }
        });
        ShadowLooper.idleMainLooper();
        // A bare GameUADConfig with no ad code set, so only onAdError fires, with 40006, and there
        // is no show or complete.
        GameUSDK.getInstance().loadAd(activity, new GameUADConfig(), new GameULoadAdListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdComplete(String mediaExtra) {
                events.add("complete");
            }

            @Override
            public void onAdError(int code, String msg) {
                events.add("error " + code);
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals("[error 40006]", events.toString());
    }

    @Test
    public void pageImageIsSavedToTheAlbum() throws Exception {
        AppActivity activity = start();
        // Any URI ending in .png gets the three-byte body PNG as its download.
        try (SdkServer server = new SdkServer((host, uri, form) -> uri.endsWith(".png") ? "PNG" : null)) {
            // Called as a page script would call it, with a JSON object holding the image url; the
            // JsApi gets null as its second argument.
            new JsApi(activity, null).sdkSaveImage(new JSONObject().put("url", "https://h5.sdk-web.example/img/a.png"));
            // The save ends with a toast, so waiting for any toast marks completion.
            SdkServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            String toast = ShadowToast.getTextOfLatestToast();
            assertTrue(toast, toast.startsWith("图片已保存"));
            // The text after the toast's first newline is the saved file's path, which must exist
            // as a regular file.
            assertTrue(new File(toast.substring(toast.indexOf('\n') + 1)).isFile());
        }
    }

    /**
     * Depth-first search of the view tree that returns the first Button in child order, or null
     * when there is none.
     */
    private static Button button(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
