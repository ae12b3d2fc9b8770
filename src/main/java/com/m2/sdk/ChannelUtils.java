/*
 * Each method hands one channel result to the Lua global function of the same name through
 * Cocos2dxLuaJavaBridge, passing the string unchanged. getActivity simply exposes AppActivity's
 * current activity.
 */
package com.m2.sdk;

import android.app.Activity;

import com.m2.m2frame.AppActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Sends the channel's results to the game's script side, one global script function per result.
 */
public class ChannelUtils {

    public static Activity getActivity() {
        return AppActivity.getActivity();
    }

    public static void onInitedRespone(String data) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onInitedRespone", data);
    }

    public static void onLoginRespone(String data) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onLoginRespone", data);
    }

    public static void onLogoutRespone(String data) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onLogoutRespone", data);
    }

    public static void onPayRespone(String data) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onPayRespone", data);
    }

    /**
     * type names the call being answered (keyBack, mobsdkGetRId, tdGetPresetProp ...).
     */
    public static void onExtenInterRespone(String type, String data) {
        // Joined into one string because each bridge call carries a single string argument. For
        // example, type keyBack with data 1 arrives as "keyBack|1", and a null data is appended as
        // the text "null".
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onExtenInterRespone", type + "|" + data);
    }
}
