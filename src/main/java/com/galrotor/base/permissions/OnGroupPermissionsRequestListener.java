/*
 * Multi-request listeners inherit this to receive each group entry's result.
 */
package com.galrotor.base.permissions;

/**
 * Told the result of a group-permissions request.
 */
public interface OnGroupPermissionsRequestListener {
    void onGroupPermissionsRequestResult(GroupPermissionsResult groupPermissionsResult);
}
