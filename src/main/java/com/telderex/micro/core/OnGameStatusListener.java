/*
 * Single callback receiving a numeric game page status together with a Bundle of parameters.
 */
package com.telderex.micro.core;

import android.os.Bundle;

/**
 * 云游戏拉起页面状态监听,由MicroEventDispatcher回调
 */
public interface OnGameStatusListener {
    void onStatus(int status, Bundle params);
}
