/*
 * Wraps the shared YiKe so that several callers can each hold their own instance. Calls other than
 * init, start, release and the two listener setters go straight to the delegate, so pause or
 * resume from any wrapper acts on the shared instance. Listeners added through any wrapper are
 * collected in the shared dispatcher, which the enabled wrapper installs on the delegate.
 */
package com.telderex.micro.runtime;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;

import com.telderex.sdk.InitCallback;
import com.telderex.sdk.OnStatusListener;
import com.telderex.sdk.RuntimeHandle;
import com.telderex.sdk.TaskCallback;
import com.telderex.sdk.YiKe;

import java.lang.ref.WeakReference;

/**
 * 共享同一个 YiKe 实例的代理
 * 只有 enabled 的实例会真正 init / start，其余实例只登记回调
 */
public class RuntimeInfoProvider implements YiKe {

  public YiKe delegate;
  public CallbackDispatcher dispatcher;

  public boolean enabled;

  public RuntimeInfoProvider(YiKe yiKe, boolean enabled, CallbackDispatcher callbackDispatcher) {
    this.delegate = yiKe;
    this.enabled = enabled;
    this.dispatcher = callbackDispatcher;
  }

  @Override public void captureFrame(TaskCallback<Bitmap> taskCallback) {
    delegate.captureFrame(taskCallback);
  }

  @Override public void downloadInBackground() {
    delegate.downloadInBackground();
  }

  @Override public void enableDownload(boolean b) {
    delegate.enableDownload(b);
  }

  @Override public Bundle getRTInfo() {
    return delegate.getRTInfo();
  }

  @Override public void onRequestDownNowComplete() {
    delegate.onRequestDownNowComplete();
  }

  @Override public void pause() {
    delegate.pause();
  }

  @Override public void pauseDownload() {
    delegate.pauseDownload();
  }

  /**
   * Forwards only after GameSession.reset has cleared the shared instance, so reset must be called
   * before release for the delegate to be released.
   */
  @Override public void release() {
    boolean first = GameSession.yiKe == null;
    if (first) {
      delegate.release();
    }
  }

  @Override public void restartGame() {
    delegate.restartGame();
  }

  @Override public void resume() {
    delegate.resume();
  }

  @Override public void setAudioMute(boolean b) {
    delegate.setAudioMute(b);
  }

  /**
   * The listener is held weakly, so the caller must keep it reachable. The enabled wrapper
   * re-installs the dispatcher on every call.
   */
  @Override public void setOnStatusListener(OnStatusListener listener) {
    dispatcher.statusListeners.add(new WeakReference(listener));
    if (enabled) {
      delegate.setOnStatusListener(dispatcher);
    }
  }

  @Override public void setRenderTarget(ViewGroup viewGroup) {
    delegate.setRenderTarget(viewGroup);
  }

  @Override public void setResDownloadEnable(boolean b) {
    delegate.setResDownloadEnable(b);
  }

  @Override public void setRuntimeHandle(RuntimeHandle runtimeHandle) {
    dispatcher.runtimeHandles.add(new WeakReference<>(runtimeHandle));
    if (enabled) {
      delegate.setRuntimeHandle(dispatcher);
    }
  }

  @Override public void setSessionTimeout(int i, int i1, int i2) {
    delegate.setSessionTimeout(i, i1, i2);
  }

  @Override public void start(String s, Bundle bundle) {
    if (enabled) {
      delegate.start(s, bundle);
    } else {
      // A disabled wrapper sends 2058 and then 2040 through the dispatcher. The dispatcher
      // replaces the null 2058 bundle with any bundle cached earlier, and only listeners already
      // registered receive these statuses.
      dispatcher.onStatus(2058, 0, false, null);
      dispatcher.onStatus(2040, 0, false, null);
    }
  }

  @Override public void startDownload() {
    delegate.startDownload();
  }

  @Override public void init(Context context, Bundle bundle, InitCallback initCallback) {
    if (enabled) {
      // The dispatcher passes the delegate's first result to this callback and then drops its
      // reference to it.
      dispatcher.pendingInitCallback = initCallback;
      delegate.init(context, bundle, dispatcher);
    } else {
      initCallback.onResult(0, "");
    }
  }

  @Override public void setVideoLevel(int i) {
    delegate.setVideoLevel(i);
  }

  @Override public void setActiveState() {
    delegate.setActiveState();
  }
}
