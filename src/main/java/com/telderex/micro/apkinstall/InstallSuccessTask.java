/*
 * Runs on the main thread after an install is detected. It reports the install through the owning
 * play session's status dispatcher, with a bundle holding a message and the session's game package
 * name.
 */
package com.telderex.micro.apkinstall;

import android.os.Bundle;

import com.telderex.micro.play.PlaySession;
import com.telderex.micro.play.StatusDispatcher;

public class InstallSuccessTask implements Runnable {
    public final ApkInstallDetector detector;
    @Override
    public void run() {
        if (detector.listener != null) {
            // The listener is cast to PlaySession.InstallCallbackImpl to reach its session, so an
            // InstallListener of any other type throws ClassCastException here.
            PlaySession.InstallCallbackImpl callback = (PlaySession.InstallCallbackImpl) detector.listener;
            PlaySession session = callback.session;
            StatusDispatcher dispatcher = session.callbackHelper;
            String packageName = session.getGamePackageName();
            Bundle bundle = new Bundle();
            bundle.putString("message", "检测到安装成功");
            bundle.putString("packageName", packageName);
            dispatcher.dispatchStatus(2584, 0, false, bundle);
        }
    }

    public InstallSuccessTask(ApkInstallDetector detector) {
        this.detector = detector;
    }
}
