/*
 * Holds the progress of one multi-step permission request: the ordered specs, one result slot per
 * spec, the listener, and the index of the next spec awaiting its result.
 */
package com.galrotor.base.permissions;

/**
 * 权限申请状态信息
 */
public final class MultiPermissionsRequestState {
  public final RequestPermissions[] requests;
  public final MultiPermissionsResult[] results;
  public final OnMultiPermissionsRequestListener listener;
  public int currentIndex = 0;

  public MultiPermissionsRequestState(final RequestPermissions[] requests,
                                      final OnMultiPermissionsRequestListener listener) {
    this.requests = requests;
    this.results = new MultiPermissionsResult[requests.length];
    this.listener = listener;
  }
}
