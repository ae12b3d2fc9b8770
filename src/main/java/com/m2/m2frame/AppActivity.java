/*
 * Launcher activity that sets the engine's GL view, creates the notification channel and the
 * publishing channel, then forwards every lifecycle, result and permission callback to that
 * channel. A static field exposes the live instance to code that has no context of its own, such
 * as PlatformInfo and U37SDKUtil. createChannel runs in onCreate before the other callbacks, since
 * they all reach the channel through getChannel.
 */
package com.m2.m2frame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.m2.m2frame.notification.NotificationHelper;
import com.m2.sdk.ChannelAndroid;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's activity (launcher): shows the engine's view, creates the channel and forwards the
 * activity lifecycle to it.
 */
public class AppActivity extends Activity {
    /**
     * Set first in onCreate and cleared in onDestroy only while it still points at this activity,
     * so an older instance's teardown cannot wipe a newer one.
     */
    private static AppActivity instance;

    /**
     * Returns null before the first onCreate and after destroy.
     */
    public static AppActivity getActivity() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate and before the channel is created, so anything during
        // creation that calls getActivity finds this activity.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(new Cocos2dxGLSurfaceView(this));
        NotificationHelper.createNotificationChannel(this);
        // The callback only logs; nothing here waits for it.
        ChannelAndroid.createChannel().activityCreate(savedInstanceState, new InitCallback() {
            @Override
            public void onFinish() {
                Log.i("AppActivity", "channel ready");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        ChannelAndroid.getChannel().activityOnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelAndroid.getChannel().activityOnReStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelAndroid.getChannel().activityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChannelAndroid.getChannel().activityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelAndroid.getChannel().activityStop();
    }

    @Override
    protected void onDestroy() {
        // The channel is torn down before super.onDestroy, while the activity is still valid.
        ChannelAndroid.getChannel().activityDestory();
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelAndroid.getChannel().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelAndroid.getChannel().activityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ChannelAndroid.getChannel().saveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChannelAndroid.getChannel().activityWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ChannelAndroid.getChannel().activityConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChannelAndroid.getChannel().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Back goes to the game's script side, which decides (keyBackActivity asks the SDK's exit).
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default close on back never happens here; the
        // channel decides what back does.
        ChannelAndroid.getChannel().keybackActivity();
    }
}
