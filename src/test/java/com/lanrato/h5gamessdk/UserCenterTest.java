/*
 * Covers the user centre after a phone login: the float menu opening the account page, the float
 * ball across pause, resume and a tap, the web page's JS bridge calls, and account cancel started
 * from a page. Windows are found through the views added to the game's window manager, by
 * inWindows and ballView. Activities the SDK starts are read from the shadow of the game or of the
 * page that started them. The main looper is idled after SDK calls so that posted UI work has run
 * before the checks.
 */
package com.lanrato.h5gamessdk;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.lanrato.SdkTestBase;
import com.lanrato.h5gamessdk.activity.AccountCancelActivity;
import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre menu, the float ball and the SDK's web pages with their JS bridge. */
public class UserCenterTest extends SdkTestBase {

    @Test
    public void theUserCentreMenuOpensTheAccountPage() {
        loginByPhone();
        SQGamesSDK.getInstance().sqOpenUserCenter(game, 1);
        ShadowLooper.idleMainLooper();

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) inWindows(game, "sdk_float_dialog_viewpage");
        // The pager may have no child laid out yet. In that case the adapter instantiates page 0
        // directly, and that page is used as the grid.
        View page = pager.getChildCount() > 0 ? pager.getChildAt(0) : (View) pager.getAdapter().instantiateItem(pager, 0);
        GridView grid = (GridView) page;
        // Item 0 of the first page opens the account page, which the url check below expects to
        // carry pagetype=1 and the logged-in token.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        assertTrue(url, url.contains("/SDK_HELPER_URL") && url.contains("pagetype=1") && url.contains("user_token=PST1"));
    }

    @Test
    public void theFloatBallShowsAfterLoginAndATapOpensTheMenu() {
        loginByPhone();
        // A pause followed by a resume must leave the ball showing.
        SQGamesSDK.getInstance().onPause(game);
        ShadowLooper.idleMainLooper();
        SQGamesSDK.getInstance().onResume(game);
        ShadowLooper.idleMainLooper();
        assertTrue(FloatViewManager.getInstance().getFloatView().isShowing());

        View ball = ballView();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, not a drag. The tap is
        // expected to open the grid menu and hide the ball.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();

        assertTrue(inWindows(game, "sdk_float_dialog_grid_menu") != null);
        assertFalse(FloatViewManager.getInstance().getFloatView().isShowing());
        SQGamesSDK.getInstance().onDestroy(game);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loadedPagesAnswerTheBridgeAndBindPhoneReportsBack() throws Exception {
        loginByPhone();
        Result bind = new Result();
        SQGamesSDK.getInstance().sqBindPhone(game, bind);
        WebViewActivity page = startedActivity(game, WebViewActivity.class);
        View webView = page.findViewById(id("sq_h5_sdk_webview"));
        assertTrue(shadowOf((android.webkit.WebView) webView).getLastLoadedUrl().contains("userPage=bindPhone"));

        // The bridge answers a JSON string whose data field is itself a JSON string, so it is
        // parsed twice.
        JSONObject token = new JSONObject(new JSONObject(pageCall(webView, "sdkGetTokeninfo", "{}")).getString("data"));
        assertEquals("PST1", token.getString("user_token"));
        pageCall(webView, "sdkToast", "{\"msg\":\"hello\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // A method the bridge does not know is answered with code -1, not an exception.
        assertEquals(-1, new JSONObject(pageCall(webView, "noSuchCall", "{}")).getInt("code"));

        // The bind result from the page reaches the Result given to sqBindPhone before pageCall
        // returns, with its code kept as 1.
        pageCall(webView, "sdkSyncBindPhone", "{\"code\":1}");
        assertEquals(Integer.valueOf(1), bind.code);

        SQGamesSDK.getInstance().sqLoadUrl(game, "http://127.0.0.1/event.html", "event", null);
        String url = shadowOf(game).getNextStartedActivity().getStringExtra("url");
        // sqLoadUrl adds query parameters after a '?', the game id among them, to the url it is
        // given.
        assertTrue(url, url.startsWith("http://127.0.0.1/event.html?") && url.contains("game_id=1000"));
    }

    @Test
    public void accountCancelFromAPageOpensTheCancelPage() throws Exception {
        loginByPhone();
        // WeChat mode lives in the shared AccountManager, so the finally block switches it off
        // again.
        AccountManager.getInstance().setFxWechatModel(true);
        try {
            SQGamesSDK.getInstance().sqLoadUrl(game, "http://127.0.0.1/settings.html", "settings", null);
            WebViewActivity page = startedActivity(game, WebViewActivity.class);
            pageCall(page.findViewById(id("sq_h5_sdk_webview")), "sdkCancelLogin", "{}");

            AccountCancelActivity cancel = startedActivity(page, AccountCancelActivity.class);
            cancel.findViewById(id("cancel_sq_account")).performClick();

            String url = shadowOf(cancel).getNextStartedActivity().getStringExtra("url");
            // The cancel button must open the cancel web page with accountType=0 and also finish
            // the cancel activity.
            assertTrue(url, url.contains("/URL_ACCOUNT_CANCEL") && url.contains("accountType=0"));
            assertTrue(cancel.isFinishing());
        } finally {
            AccountManager.getInstance().setFxWechatModel(false);
        }
    }

    /**
     * The ball is recognised by its shape: a FrameLayout root with exactly two children, the first
     * an ImageView. The first window with that shape is taken, and an AssertionError is thrown if
     * there is none.
     */
    private View ballView() {
        org.robolectric.shadows.ShadowWindowManagerImpl windows =
                (org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(game.getWindowManager());
        for (View root : windows.getViews()) {
            if (root instanceof android.widget.FrameLayout && ((android.widget.FrameLayout) root).getChildCount() == 2
                    && ((android.widget.FrameLayout) root).getChildAt(0) instanceof android.widget.ImageView) {
                return root;
            }
        }
        throw new AssertionError("no float ball");
    }
}
