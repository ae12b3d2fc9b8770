/*
 * Shows a running game inside a small overlay window and can hand it back to GameActivity. Once
 * showing is true, message 1 on handler pins the overlay to the top right, points the YiKe
 * renderer at the overlay's render view, resumes it and restores the saved mute state. Clicks
 * close the game, return to the full activity, or toggle mute, which is saved under
 * "window_audio_mute". hide removes the view, drops the manager's reference if it still points
 * here, and cancels pending message 1.
 */
package com.telderex.micro.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telderex.micro.R;
import com.telderex.micro.launch.GameActivity;
import com.telderex.micro.stats.StartGameTimesUtil;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.sdk.OnStatusListener;
import com.telderex.sdk.YiKe;

public class GameFloatWindow implements View.OnClickListener {

    public Context context;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View rootView;
    public Handler handler;
    public YiKe yiKe;
    /**
     * Guards every WindowManager call: updatePosition, message 1 and hide leave the view alone
     * unless this is true, so removeView only runs on a view marked as shown.
     */
    public boolean showing = false;
    public FloatWindowListener owner;
    /**
     * Status 2006 marks the YiKe session active. Any other status with immediately set ends the
     * game: it records the exit, hides the window and releases YiKe. The second hide finds showing
     * false and only clears pending messages again.
     */
    public OnStatusListener statusListener = new OnStatusListener() {

        @Override
        public void onStatus(int what, int code, final boolean immediately, Bundle payload) {
            LogUtil.d("GameFloatWindow", "onStatus: " + what);
            switch (what) {
                case 2006:
                    yiKe.setActiveState();
                    break;
                default:
                    if (immediately) {
                        StartGameTimesUtil.onExitGame();
                        hide();
                        yiKe.release();
                        hide();
                    }
                    break;
            }
        }
    };

    public interface FloatWindowListener {
    }

    /**
     * Moves the overlay only while it is shown; x and y are read against layoutParams.gravity,
     * which message 1 sets to start/top.
     */
    public void updatePosition(int x, int y) {
        if (showing) {
            layoutParams.x = x;
            layoutParams.y = y;
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    public GameFloatWindow(final Context context) {
        this.context = context.getApplicationContext();

        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable plus not touch-modal lets keys and touches outside the overlay reach the
        // app beneath. No-limits lets the window extend past the screen edges.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.windowAnimations = 0;
        // From API 26 on, app overlays must use TYPE_APPLICATION_OVERLAY; older releases use the
        // system-alert type.
        layoutParams.type = Build.VERSION.SDK_INT >= 26 ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        // 悬浮窗视图
        rootView = LayoutInflater.from(this.context).inflate(R.layout.float_gamewindow_layout, null);
        // All three views share this class's onClick, which tells them apart by comparing view
        // identity.
        rootView.findViewById(R.id.window_close).setOnClickListener(this);
        rootView.findViewById(R.id.mask_view).setOnClickListener(this);
        rootView.findViewById(R.id.window_audio).setOnClickListener(this);

        // 事件处理器
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 1: {
                        if (showing) {
                            // 悬浮窗移到屏幕右上角
                            DisplayMetrics m = GameFloatWindow.this.context.getResources().getDisplayMetrics();
                            layoutParams.gravity = Gravity.START | Gravity.TOP;
                            // With start/top gravity, screen width minus window width puts the
                            // overlay's right edge on the screen edge. For example, a 1080 px
                            // screen and a 360 px window give x = 720.
                            layoutParams.x = m.widthPixels - layoutParams.width;
                            layoutParams.y = 0;
                            windowManager.updateViewLayout(rootView, layoutParams);

                            // 将游戏画面渲染到悬浮窗
                            yiKe.setOnStatusListener(statusListener);
                            ViewGroup parent = rootView.findViewById(R.id.game_render_view);
                            yiKe.setRenderTarget(parent);
                            yiKe.resume();

                            // 恢复静音设置
                            ImageView audioIcon = rootView.findViewById(R.id.window_audio);
                            String key = "window_audio_mute";
                            String value = SharePrefsUtil.readValue(GameFloatWindow.this.context, key);
                            // Only the exact string "true" counts as muted; a missing or different
                            // value leaves sound on.
                            if (String.valueOf(true).equals(value)) {
                                audioIcon.setImageResource(R.drawable.ic_window_mute);
                                yiKe.setAudioMute(true);
                            } else {
                                audioIcon.setImageResource(R.drawable.ic_window_audio);
                                yiKe.setAudioMute(false);
                            }

                            // 显示控件
                            rootView.findViewById(R.id.game_render_view).setVisibility(
                                    View.VISIBLE);
                            rootView.findViewById(R.id.window_close).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.window_audio).setVisibility(View.VISIBLE);
                        }

                    }

                    break;
                }
                return true;
            }
        });
    }

    /**
     * Detaches the renderer and unmutes before removing the overlay, then starts GameActivity with
     * the launchFromSWindow extra. NEW_TASK is required because context is the application
     * context, not an activity.
     */
    public void returnToGame() {
        // 取消悬浮窗渲染
        yiKe.setRenderTarget(null);

        // 取消静音
        yiKe.setAudioMute(false);

        hide();

        // 切换游戏视图
        Intent intent = new Intent();
        intent.setClass(context, GameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("launchFromSWindow", true);
        context.startActivity(intent);
    }


    public void hide() {
        if (showing) {
            windowManager.removeView(rootView);
            if (owner != null) {
                FloatWindowManager manager = ((FloatWindowOwner) owner).owner;
                GameFloatWindow window = manager.floatWindow.get();
                // Clears the manager's reference only when it points at this window, so hiding an
                // older window does not drop a newer one.
                if (window != null && window == this) {
                    manager.floatWindow = null;
                }
            }
            showing = false;
        }
        // Runs even when not showing, so a queued message 1 cannot re-attach the renderer after
        // hide.
        handler.removeMessages(1);
    }

    @Override
    public void onClick(View target) {
        if (target == rootView.findViewById(R.id.window_close)) {
            // Close records the exit and hides the window before releasing YiKe.
            StartGameTimesUtil.onExitGame();
            hide();
            yiKe.release();
        } else if (target == rootView.findViewById(R.id.mask_view)) {
            returnToGame();
        } else if (target == rootView.findViewById(R.id.window_audio)) {
            ImageView audioIcon = rootView.findViewById(R.id.window_audio);
            String value = SharePrefsUtil.readValue(context, "window_audio_mute");
            // Flips the icon, the YiKe mute state and the saved value together. For example, a
            // saved "true" becomes "false", with the audio icon shown and sound on.
            if (String.valueOf(true).equals(value)) {
                audioIcon.setImageResource(R.drawable.ic_window_audio);
                yiKe.setAudioMute(false);
                SharePrefsUtil.writeKeyValue(context, "window_audio_mute", String.valueOf(false));
            } else {
                audioIcon.setImageResource(R.drawable.ic_window_mute);
                yiKe.setAudioMute(true);
                SharePrefsUtil.writeKeyValue(context, "window_audio_mute", String.valueOf(true));
            }
        }
    }

}
