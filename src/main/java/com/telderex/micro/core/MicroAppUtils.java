/*
 * Collects app start and exit statistics. globeAppStatics registers lifecycle callbacks once, in
 * the main process only. conversionStatics runs on a disk-IO executor and works out an install
 * state, logs app_start, records the start times in static fields, and persists the first-ever
 * start times. It also reports restart_success once, after the local game is ready. appExitStatics
 * uses the in-memory start time to report the session length in minutes, so it reports 0 if
 * conversionStatics has not finished in this process.
 */
package com.telderex.micro.core;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.telderex.micro.base.GConfig;
import com.telderex.micro.runtime.AppContextHolder;
import com.telderex.micro.analytics.EventTracker;
import com.telderex.micro.lifecycle.AppLifecycleCallbacks;
import com.telderex.micro.tools.AppExecutors;
import com.telderex.micro.tools.ProcessUtil;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.sdk.EventTrack;
import com.telderex.utils.SharedPrefs;

public class MicroAppUtils {

    private static long mStartElapsedRealtime;  //SystemClock.elapsedRealtime返回的是从开机开始的时长，单位是ms，这个不会受到系统时间修改变化
    private static long mStartCurrentTimeMillis; //System.currentTimeMillis返回的是从1970年至今毫秒数，这个是会受到系统时间修改变化
    private static boolean isInit = false;

    public static void globeAppStatics(Application application) {
        // Other processes return before isInit is set, so a later call from the main process can
        // still register the callbacks.
        if (!ProcessUtil.isMainProcess(application)) {
            return;
        }

        // Without this guard, repeated calls in the main process would register duplicate
        // lifecycle callbacks.
        if (isInit) {
            return;
        }
        isInit = true;
        application.registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());
    }

    /**
     * 转化率统计
     * app_start 启动状态 1️：从未下载过，2：已经下载中，3：已经下载完成
     * <p>
     * restart_success 本地游戏就绪后只上报一次
     */
    public static void conversionStatics() {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // When the "yike_legal_check" flag is not set, this background thread waits 500 ms
                // before reading the state.
                if (!SharedPrefs.getBoolean("yike_legal_check")) {
                    SystemClock.sleep(500);
                }
                boolean localGameInstalled = MicroManager.isLocalGameReady(AppContextHolder.application);
                boolean supportOneInstall = GConfig.isSupportOneInstall();
                boolean downloadStart = SharePrefsUtil.readValue(AppContextHolder.application, "download_state").equals("1");
                boolean downloadInstalled = SharePrefsUtil.readValue(AppContextHolder.application, "install_finished").equals(String.valueOf(true));

                // In one-install mode the state is 1 or 3, depending only on whether the local
                // game is ready, so 2 never occurs there. Otherwise install_finished "true" gives
                // 3, else download_state "1" gives 2, else 1. Example: two-install mode with
                // download_state "1" and install_finished "false" gives 2.
                int state = 1;  //1：从未下载过，2：已经下载中，3：已经下载完成
                if (supportOneInstall) {
                    if (!localGameInstalled) {
                        state = 1;
                    } else {
                        state = 3;
                    }
                } else {
                    if (!downloadInstalled) {
                        //安装失败的情况算从未开始过，其他就是正在下载中了
                        if (downloadStart) {
                            //正在下载中
                            state = 2;
                        }else {
                            state = 1;
                        }
                    } else {
                        state = 3;
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putInt("state", state);
                EventTracker.logEvent("app_start", bundle);

                // These are overwritten on every run, and appExitStatics measures from them.
                mStartElapsedRealtime = SystemClock.elapsedRealtime();
                mStartCurrentTimeMillis = System.currentTimeMillis();

                // A stored value is written only while it reads as 0, so the persisted times keep
                // the first start ever recorded.
                if (SharedPrefs.getLong("start_elapsed_real_time", 0) == 0) {
                    SharedPrefs.putLong("start_elapsed_real_time", mStartElapsedRealtime);
                }
                if (SharedPrefs.getLong("start_current_time", 0) == 0) {
                    SharedPrefs.putLong("start_current_time", mStartCurrentTimeMillis);
                }

                // While the game is not ready the flag is left unset, so a later start can still
                // report restart_success.
                if (!localGameInstalled) {
                    return;
                }

                // The flag is written before the event is sent, so the event fires at most once
                // per stored flag. The comparison ignores case.
                boolean restartSuccess = SharePrefsUtil.readValue(AppContextHolder.application, "restart_success").equalsIgnoreCase(String.valueOf(true));
                if (!restartSuccess) {
                    SharePrefsUtil.writeKeyValue(AppContextHolder.application, "restart_success", String.valueOf(true));
                    EventTrack.event("restart_success");
                }
            }
        };

        // The work runs off the calling thread, so both start fields stay 0 until it finishes.
        AppExecutors.diskIO().execute(runnable);
    }

    public static void appExitStatics() {

        long appElapsedRealTime = 0;

        // A start time of 0 means it was never recorded, and the session is then reported as 0
        // minutes.
        if (mStartElapsedRealtime > 0) {
            long now = SystemClock.elapsedRealtime();
            long duration = now - mStartElapsedRealtime;
            if (duration > 0) {
                // Integer division truncates: 150000 ms becomes 150 s, which becomes 2 minutes.
                appElapsedRealTime = duration / 1000 / 60;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt("time_min", (int) appElapsedRealTime);
        EventTrack.event("app_exit", bundle);
    }

    public static long getStartElapsedRealtime() {
        return mStartElapsedRealtime;
    }

    public static long getStartCurrentTimeMillis() {
        return mStartCurrentTimeMillis;
    }

}
