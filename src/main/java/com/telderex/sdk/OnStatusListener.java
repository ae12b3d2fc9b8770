/*
 * Callback that receives a status with its report code, an error flag and an extras Bundle.
 */
package com.telderex.sdk;

import android.os.Bundle;

/**
 * 状态监听回调
 */
public interface OnStatusListener {
    void onStatus(int status, int reportCode, boolean isError, Bundle extras);
}
