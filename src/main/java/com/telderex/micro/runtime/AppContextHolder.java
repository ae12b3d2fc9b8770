/*
 * Holds the Application and a single lazily created DownloadStats. restartApp logs a restart event
 * with that object's fromId and fromType. It then passes the main-thread executor a task, along
 * with delayTime, that relaunches the app and ends the process. application must be set before
 * restartApp is called.
 */
package com.telderex.micro.runtime;

import android.app.Application;
import android.content.Intent;

import com.telderex.micro.analytics.AnalyticsParams;
import com.telderex.micro.tools.AppExecutors;
import com.telderex.sdk.EventTrack;

public class AppContextHolder {
  public static DownloadStats restartInfo;
  public static Application application;

  public static void restartApp(int delayTime) {
    DownloadStats downNowStats = getRestartInfo();
    String event = "touch_go_restart";
    EventTrack.event(event, AnalyticsParams.buildParams(downNowStats.fromId, downNowStats.fromType));
    AppExecutors.mainThread().execute(new Runnable() {
      @Override public void run() {
        Intent intent =
            application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // These flags drop the current task, so the relaunch starts fresh from the launch
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
        System.exit(0);
      }
    }, delayTime);
  }

  public static DownloadStats getRestartInfo() {
    if (restartInfo == null) {
      synchronized (AppContextHolder.class) {
        // The second check stops a thread that waited on the lock from replacing an instance that
        // another thread has just created.
        if (restartInfo == null) {
          restartInfo = new DownloadStats();
        }
      }
    }
    return restartInfo;
  }
}
