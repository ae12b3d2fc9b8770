package com.m2.sdk;

import android.app.Activity;

import com.m2.m2frame.AppActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Sends the channel's results to the game's script side, one global script function per result.
 * The script engine runs on the GL thread, so each call is queued there.
 */
public class ChannelUtils {

    public static Activity getActivity() {
        return AppActivity.getActivity();
    }

    public static void onInitedRespone(String data) {
        callScript("onInitedRespone", data);
    }

    public static void onLoginRespone(String data) {
        callScript("onLoginRespone", data);
    }

    public static void onLogoutRespone(String data) {
        callScript("onLogoutRespone", data);
    }

    public static void onPayRespone(String data) {
        callScript("onPayRespone", data);
    }

    /**
     * type names the call being answered (keyBack, mobsdkGetRId, tdGetPresetProp ...).
     */
    public static void onExtenInterRespone(String type, String data) {
        callScript("onExtenInterRespone", type + "|" + data);
    }

    private static void callScript(final String function, final String value) {
        Cocos2dxGLSurfaceView glSurfaceView = Cocos2dxGLSurfaceView.getInstance();
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(function, value);
                }
            });
        }
    }
}
