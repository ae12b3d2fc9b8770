/*
 * Static switches that set global debug flags: logEnable sets the debug-log flag, and debug_set
 * maps a named option to a flag read from the given Bundle.
 */
package com.telderex.sdk;

import android.os.Bundle;

import com.telderex.micro.storage.StoragePaths;
import com.telderex.micro.util.YikeLog;

/**
 * <p>
 * 调试开关设置
 * </p>
 */
public class DebugSetting {

	/**
	 * debug级日志开关
	 */
	public static void logEnable(boolean enable) {
		YikeLog.debugEnabled = enable;
	}

	/**
	 * 设置调试模式
	 * 
	 * @param optionName 配置名称
	 * @param bundle
	 *            lp_debug、config_gray<BR>
	 */
	public static void debug_set(String optionName, Bundle bundle) {
		if ("lpSDK_debug".equals(optionName)) {
			// If the bundle has no "lp_debug" key, this reads false and turns the flag off.
			StoragePaths.playDebugEnabled = bundle.getBoolean("lp_debug");
		} else if ("yike_sdk_gray".equals(optionName)) {
			bundle.getBoolean("config_gray");
		}
	}
}
