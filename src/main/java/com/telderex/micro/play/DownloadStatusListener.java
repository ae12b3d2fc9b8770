/*
 * Gathers every download callback name onto nine abstract methods, so an implementation writes
 * only those nine and each alias below reaches one of them with its arguments unchanged or
 * widened.
 */
package com.telderex.micro.play;

import android.os.Bundle;

import com.telderex.micro.callback.DownloadMarker;

/**
 * What a background downloader reports to the cloud-play session (PlaySession.downloadListener),
 * which turns each call into a download status (2581 to 2595). The APK and resource downloaders
 * name the same calls differently; those names are kept as defaults of the session's.
 */
public interface DownloadStatusListener extends DownloadMarker {

    void onStart();

    void onSpeedUpdate(Bundle bundle);

    void onProgress(float progress);

    void postDownloadInfo(int type, long params);

    void onMessage(String message);

    void onResumed();

    void onPaused();

    void onFailed(int errorCode, String errorMsg);

    void onFinished(Bundle bundle);

    /**
     * onStarted and onAutoStart both end in onStart, so the receiver cannot tell which alias
     * fired.
     */
    default void onStarted() {
        onStart();
    }

    default void onAutoStart() {
        onStart();
    }

    default void onInfo(Bundle bundle) {
        onSpeedUpdate(bundle);
    }

    /**
     * The int widens to float and picks the one-argument onProgress, so 50 arrives as 50.0f,
     * unscaled.
     */
    default void onPercent(int percent) {
        onProgress(percent);
    }

    default void onProgressPercent(float percent) {
        onProgress(percent);
    }

    /**
     * Overloads onProgress(float) by arity; its progress value goes into the type slot of
     * postDownloadInfo.
     */
    default void onProgress(int progress, long bytes) {
        postDownloadInfo(progress, bytes);
    }

    default void onBuffering(int percent, long bytes) {
        postDownloadInfo(percent, bytes);
    }

    default void onNotice(String message) {
        onMessage(message);
    }

    default void onError(int errorCode, String errorMsg) {
        onFailed(errorCode, errorMsg);
    }

    default void onCompleted(Bundle bundle) {
        onFinished(bundle);
    }

    default void onComplete(Bundle bundle) {
        onFinished(bundle);
    }
}
