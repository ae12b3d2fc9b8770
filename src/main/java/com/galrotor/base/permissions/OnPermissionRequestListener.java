/*
 * PermissionRequest.request forwards each single result here, and only when the listener is
 * non-null.
 */
package com.galrotor.base.permissions;

/**
 * Told the result of a single-permission request.
 */
public interface OnPermissionRequestListener {
    void onPermissionRequestResult(PermissionResult permissionResult);
}
