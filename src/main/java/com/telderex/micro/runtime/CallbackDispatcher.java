/*
 * Receives SDK status, permission and init callbacks once and fans each one out to many
 * registrants. Listeners and handles are held by weak references, and cleared references are
 * removed during dispatch, so each caller must keep its own strong reference. RuntimeInfoProvider
 * installs this one object on the shared YiKe.
 */
package com.telderex.micro.runtime;

import android.os.Bundle;

import com.telderex.sdk.InitCallback;
import com.telderex.sdk.OnStatusListener;
import com.telderex.sdk.PermissionRequest;
import com.telderex.sdk.RuntimeHandle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallbackDispatcher implements OnStatusListener, InitCallback, RuntimeHandle {

  public List<WeakReference<OnStatusListener>> statusListeners = new ArrayList<>();
  public List<WeakReference<RuntimeHandle>> runtimeHandles = new ArrayList<>();
  public Bundle lastStatusBundle;
  public InitCallback pendingInitCallback;

  @Override public void onPermissionRequest(PermissionRequest request) {
    // The iterator lets dead references be removed during the loop without throwing
    // ConcurrentModificationException.
    Iterator<WeakReference<RuntimeHandle>> iterator = runtimeHandles.iterator();
    while (iterator.hasNext()) {
      WeakReference<RuntimeHandle> next = iterator.next();
      RuntimeHandle runtimeHandle = next.get();
      if (null == runtimeHandle) {
        iterator.remove();
      } else {
        runtimeHandle.onPermissionRequest(request);
      }
    }
  }

  /**
   * Only the first result after a callback is stored reaches that callback. Later results are
   * dropped until init stores a new one.
   */
  @Override public void onResult(int i, String s) {
    if (pendingInitCallback != null) {
      pendingInitCallback.onResult(i, s);
      pendingInitCallback = null;
    }
  }

  @Override public void onStatus(int statusCode, int arg0, boolean arg1, Bundle bundle) {
    // 状态 2058 的 Bundle 会被缓存，之后传入为空时复用缓存
    if (statusCode == 2058) {
      if (bundle != null) {
        lastStatusBundle = bundle;
      } else {
        bundle = lastStatusBundle;
      }
    }
    // Listeners receive the bundle, which may be the cached one, in the order they registered.
    Iterator<WeakReference<OnStatusListener>> iterator = statusListeners.iterator();
    while (iterator.hasNext()) {
      WeakReference<OnStatusListener> next = iterator.next();
      OnStatusListener onStatusListener = next.get();
      if (null == onStatusListener) {
        iterator.remove();
      } else {
        onStatusListener.onStatus(statusCode, arg0, arg1, bundle);
      }
    }
  }
}
