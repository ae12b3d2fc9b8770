/*
 * Owns one float ball window over a game activity. The constructor fixes the ball's size and
 * starting edge from FloatConfig. startFloatView builds views for the activity and adds the ball
 * as a panel window. BallTouchListener turns touches into either a tap, which opens FloatDialog,
 * or a drag that moves, snaps or hides the ball through FloatViewManager. hideView removes the
 * ball again. isShowing and the shared layoutParams tie these steps together.
 */
package com.lanrato.h5gamessdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.ScreenUtils;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.InitConfigManager;

/**
 * The float ball: a logo with a red point in a panel window over the game activity. A tap opens
 * the user centre menu (FloatDialog) beside it; a drag moves it, snaps it to the nearer side, and
 * dropping it on the hide zone at the bottom hides it (FloatViewManager). Left alone, it dims to
 * half after a few seconds (the watchdog). Voucher counts show as a tip (TextTipsView) beside it.
 */
public class FloatView implements IFloat {

    private static final float FLOAT_SIZE_DP = 48f;
    private static final float RED_POINT_SIZE_DP = 10f;
    /**
     * Milliseconds without a touch before the watchdog dims the ball to IDLE_ALPHA.
     */
    private static final long WATCH_DOG_DELAY = 3000;
    private static final float IDLE_ALPHA = 0.5f;

    /**
     * The number of unused vouchers, kept across ball instances.
     */
    public static int vouchersCount;

    private final Context context;
    private Activity activity;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FrameLayout ballView;
    private View redPointView;
    private View hideZoneView;
    private FloatDialog floatDialog;
    private TextTipsView textTipsView;

    private final int floatSize;
    /**
     * True only between a successful addView in startFloatView and hideView. It guards against
     * adding the ball twice and against updating a window that is not attached.
     */
    private boolean isShowing;
    private boolean isLeftShow = true;
    private final SparseBooleanArray redPoints = new SparseBooleanArray();
    /**
     * Bound to the main looper, so the watchdog always touches ballView on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable watchDog = new Runnable() {
        @Override
        public void run() {
            if (ballView != null) {
                ballView.setAlpha(IDLE_ALPHA);
            }
        }
    };

    public FloatView(Context context) {
        this.context = context;
        this.floatSize = ScreenUtils.dip2px(context, FLOAT_SIZE_DP);
        FloatConfig floatConfig = InitConfigManager.getInstance().getFloatConfig();
        isLeftShow = floatConfig.getFloatSide() != 2;
        // The panel type needs the activity window's token, which startFloatView sets.
        // NOT_TOUCH_MODAL lets outside touches reach the game, NOT_FOCUSABLE keeps key focus in
        // the game, and LAYOUT_NO_LIMITS lets a drag carry the ball past the edge.
        layoutParams = new WindowManager.LayoutParams(floatSize, floatSize,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.RGBA_8888);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Example: with screenWidth 1080 and floatSize 144, a right-side ball starts at x 936; a
        // screenWidth of 0 clamps x to 0.
        layoutParams.x = isLeftShow ? 0 : Math.max(0, FloatViewManager.screenWidth - floatSize);
        layoutParams.y = Math.max(0, floatConfig.getFloatY());
    }

    /**
     * Builds the logo with a red point in its top-right corner, plus a separate hide-zone image.
     * The hide zone is not added here but handed to FloatViewManager during drags.
     */
    private void initView(Activity activity) {
        ballView = new FrameLayout(activity);
        ImageView logoView = new ImageView(activity);
        logoView.setImageResource(ResourceMan.getDrawableId(activity,
                AccountManager.getInstance().isShowLogo() ? "sq_h5_sdk_floatview_logo" : "sq_h5_sdk_floatview_logo2"));
        ballView.addView(logoView, new FrameLayout.LayoutParams(floatSize, floatSize));
        int redPointSize = ScreenUtils.dip2px(activity, RED_POINT_SIZE_DP);
        redPointView = new View(activity);
        redPointView.setBackgroundResource(ResourceMan.getDrawableId(activity, "sq_h5_sdk_drawable_red_point"));
        ballView.addView(redPointView, new FrameLayout.LayoutParams(redPointSize, redPointSize, Gravity.TOP | Gravity.RIGHT));
        ballView.setOnTouchListener(new BallTouchListener());

        FrameLayout hideZone = new FrameLayout(activity);
        ImageView hideImage = new ImageView(activity);
        hideImage.setId(ResourceMan.getResourceId(activity, "img_sdk_float_hide"));
        hideImage.setImageResource(ResourceMan.getDrawableId(activity, "sq_h5_sdk_floatview_hide_normal"));
        hideZone.addView(hideImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        hideZoneView = hideZone;
    }

    @Override
    public void startFloatView(Activity activity) {
        if (isShowing) {
            return;
        }
        // Views are reused while the activity stays the same and rebuilt when it changes, since
        // the old views use the old activity as their context.
        if (this.activity != activity || ballView == null) {
            this.activity = activity;
            this.windowManager = activity.getWindowManager();
            initView(activity);
        }
        layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
        // A right-side ball is re-anchored to the current FloatViewManager.screenWidth every time
        // it is shown.
        if (!isLeftShow) {
            layoutParams.x = Math.max(0, FloatViewManager.screenWidth - floatSize);
        }
        windowManager.addView(ballView, layoutParams);
        isShowing = true;
        checkFloatRedPoint();
        if (vouchersCount > 0) {
            showTextTips();
        }
        startWatchDog();
    }

    @Override
    public void update(int x, int y, int w, int h) {
        layoutParams.x = x;
        layoutParams.y = y;
        // A width or height of 0 or less keeps the current size, so drags pass -1 to move only.
        // While hidden, the values are just stored and take effect on the next addView.
        if (w > 0) {
            layoutParams.width = w;
        }
        if (h > 0) {
            layoutParams.height = h;
        }
        if (isShowing) {
            windowManager.updateViewLayout(ballView, layoutParams);
        }
    }

    @Override
    public void setTextTipVouchersCount(int count) {
        vouchersCount = count;
        if (textTipsView != null) {
            textTipsView.setVouchersCount(count);
        }
        if (isShowing && count > 0) {
            showTextTips();
        }
    }

    private void showTextTips() {
        if (activity == null) {
            return;
        }
        if (textTipsView == null) {
            textTipsView = new TextTipsView(activity, vouchersCount, this);
        }
        if (!textTipsView.isShowing()) {
            textTipsView.show(activity.getWindow().getDecorView());
        }
    }

    @Override
    public void notifyUpdate() {
        if (floatDialog != null) {
            floatDialog.notifyUpdate();
        }
    }

    @Override
    public FloatDialog getFloatDialog() {
        return floatDialog;
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void hideView() {
        // The watchdog is stopped first so it cannot dim a removed ball. isShowing is cleared
        // before removeView so a failed removal still leaves the ball marked hidden.
        stopWatchDog();
        if (textTipsView != null && textTipsView.isShowing()) {
            textTipsView.dismiss();
        }
        if (isShowing) {
            isShowing = false;
            try {
                windowManager.removeView(ballView);
            } catch (Exception e) {
                Logger.e("remove float ball fail: " + e.getMessage());
            }
        }
    }

    @Override
    public void stopWatchDog() {
        handler.removeCallbacks(watchDog);
    }

    private void startWatchDog() {
        // Clearing any pending run first keeps only one dim scheduled; each restart also makes the
        // ball fully opaque again.
        stopWatchDog();
        if (ballView != null) {
            ballView.setAlpha(1f);
        }
        handler.postDelayed(watchDog, WATCH_DOG_DELAY);
    }

    /**
     * Sets the red point of one menu item (FloatMenuItem index) and refreshes the ball's point.
     */
    public void updateFloatRedPointState(boolean isShow, int index) {
        redPoints.put(index, isShow);
        checkFloatRedPoint();
    }

    /**
     * The ball shows a red point while any menu item has one.
     */
    public void checkFloatRedPoint() {
        FloatConfig config = InitConfigManager.getInstance().getFloatConfig();
        // Example: with all config flags false and redPoints {2: false, 5: true}, the loop reads
        // index 2, then index 5, and shows the point; it stops at the first true.
        boolean show = config.isFloatShowUserRedDot() || config.isFloatShowGiftRedDot()
                || config.isFloatShowNewsRedDot() || config.isFloatShowWelfaresRedDot()
                || config.isFloatShowActivityRedDot() || config.isFloatShowBBSRedDot()
                || config.isFloatShowDownloadRedDot();
        for (int i = 0; i < redPoints.size() && !show; i++) {
            show = redPoints.valueAt(i);
        }
        if (redPointView != null) {
            redPointView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isFloatLeftShow() {
        return isLeftShow;
    }

    public int[] getFloatPosition() {
        return new int[]{layoutParams.x, layoutParams.y};
    }

    public int getFloatSize() {
        return floatSize;
    }

    /**
     * The ball is hidden while its menu is open; closing the menu shows the ball again.
     */
    private void openMenu() {
        if (activity == null) {
            return;
        }
        // The ball is removed before the menu opens, and a new FloatDialog is created for every
        // open.
        hideView();
        floatDialog = new FloatDialog(activity, this);
        floatDialog.show(activity.getWindow().getDecorView());
    }

    private boolean isOverHideZone(int x, int y) {
        // Example at density 3, on a 1080x1920 screen with a 144 px ball: zone is 240. x 470 gives
        // centre 542, within 240 of 540. y 1500 gives bottom 1644, which is past 1920 - 200 - 240
        // = 1480, so the ball is over the zone.
        int zone = ScreenUtils.dip2px(context, 80);
        int centerX = x + floatSize / 2;
        int bottom = y + floatSize;
        return Math.abs(centerX - FloatViewManager.screenWidth / 2) < zone
                && bottom > FloatViewManager.screenHeight - 200 - zone;
    }

    private class BallTouchListener implements View.OnTouchListener {
        private float downRawX;
        private float downRawY;
        private int downX;
        private int downY;
        private boolean isDragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    stopWatchDog();
                    ballView.setAlpha(1f);
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = layoutParams.x;
                    downY = layoutParams.y;
                    isDragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // Raw screen coordinates are used because the window itself moves;
                    // view-relative coordinates would shift with every update.
                    int dx = (int) (event.getRawX() - downRawX);
                    int dy = (int) (event.getRawY() - downRawY);
                    // Example: a 144 px ball gives a 24 px slop, and smaller moves still count as
                    // a tap.
                    int slop = floatSize / 6;
                    if (!isDragging && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                        isDragging = true;
                        if (textTipsView != null && textTipsView.isShowing()) {
                            textTipsView.dismiss();
                        }
                    }
                    if (isDragging) {
                        // Only y is clamped at 0. x may go negative or past the right edge while
                        // dragging, and the release snaps it back.
                        update(downX + dx, Math.max(0, downY + dy), -1, -1);
                        FloatViewManager.getInstance().showHideFloatView(hideZoneView,
                                isOverHideZone(layoutParams.x, layoutParams.y));
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release without a drag is a tap and opens the menu; a cancel without a
                    // drag does nothing more.
                    if (!isDragging) {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            openMenu();
                        }
                        return true;
                    }
                    // If FloatViewManager reports the drop as taken by the hide zone, the snap and
                    // the watchdog are skipped.
                    if (FloatViewManager.getInstance().hideHideFloatView(hideZoneView)) {
                        return true;
                    }
                    // The snap uses the ball's centre. Example: x 400 with a 144 px ball gives
                    // centre 472, less than 540 on a 1080 px screen, so it snaps left to x 0;
                    // otherwise it snaps to x 936.
                    isLeftShow = layoutParams.x + floatSize / 2 < FloatViewManager.screenWidth / 2;
                    update(isLeftShow ? 0 : FloatViewManager.screenWidth - floatSize, layoutParams.y, -1, -1);
                    startWatchDog();
                    return true;
                default:
                    return false;
            }
        }
    }
}
