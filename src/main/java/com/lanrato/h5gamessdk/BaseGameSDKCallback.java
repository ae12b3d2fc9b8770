/*
 * Two-outcome callback: success passes a code and a Bundle, failure a code and a message.
 */
package com.lanrato.h5gamessdk;

import android.os.Bundle;

/**
 * Result callback of the SDK's game-facing calls (init, login, pay, logout, exit...).
 */
public interface BaseGameSDKCallback {

    void onSuccess(int code, Bundle bundle);

    void onFailure(int code, String msg);
}
