/*
 * Joins both result callbacks so that one listener can serve a whole multi-request;
 * PermissionRequest adapts its single listener into one.
 */
package com.galrotor.base.permissions;

/**
 * Told each single and group result of a multi-request, then that all are done.
 */
public interface OnMultiPermissionsRequestListener extends OnPermissionRequestListener, OnGroupPermissionsRequestListener {
    void onMultiPermissionsRequestCompleted();
}
