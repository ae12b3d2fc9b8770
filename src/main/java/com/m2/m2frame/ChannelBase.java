/*
 * Abstract contract every channel implements. AppActivity drives the lifecycle methods, and the
 * game's script side drives init, login, logout, pay and the rest, each passing an ext string.
 */
package com.m2.m2frame;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A publishing channel as the game sees it: the script side's calls (init, login, pay, ...) and
 * the game activity's lifecycle.
 */
public abstract class ChannelBase {

    public abstract void init(String ext);

    public abstract void login(String ext);

    public abstract void logout(String ext);

    public abstract void pay(String ext);

    public abstract void extenInter(String type, String ext);

    public abstract void userCenter();

    /**
     * cb signals that the channel is ready; AppActivity's callback only logs.
     */
    public abstract void activityCreate(Bundle savedInstanceState, InitCallback cb);

    public abstract void activityPause();

    public abstract void activityStop();

    public abstract void activityResume();

    public abstract void onNewIntent(Intent data);

    public abstract void activityOnReStart();

    public abstract void activityOnStart();

    /**
     * Returns whether the result was handled; AppActivity ignores the value.
     */
    public abstract boolean activityResult(int requestCode, int resultCode, Intent data);

    public abstract void saveInstanceState(Bundle outState);

    /**
     * AppActivity does not call activityExist or platformExit.
     */
    public abstract boolean activityExist();

    public abstract void activityDestory();

    public abstract void activityWindowFocusChanged(boolean hasFocus);

    public abstract boolean checkNetwork();

    public abstract void platformExit();

    public abstract void activityConfigurationChanged(Configuration newConfig);

    public abstract void keybackActivity();

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Protected hooks for a loading indicator, used inside a subclass's own flows, optionally with
     * a message.
     */
    protected abstract void showLoading();

    protected abstract void showLoading(String str);

    protected abstract void hideLoading();
}
