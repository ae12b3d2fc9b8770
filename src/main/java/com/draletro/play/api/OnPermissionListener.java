/*
 * Listener handed a PermissionRequest, which the host answers by calling grand or deny on it.
 */
package com.draletro.play.api;

public interface OnPermissionListener {
    void onRequest(PermissionRequest request);
}
