/*
 * Collects a request code, a permission name and rationale texts through chained setters, then
 * turns them into one RequestPermissions entry. request sends that entry alone through
 * PermissionsManager, the same path MultiPermissionsRequest uses. It adapts the caller's
 * single-result listener to the multi listener the manager expects.
 */
package com.galrotor.base.permissions;

import android.content.Context;

/**
 * Builder for a single runtime permission request with its rationale.
 */
public final class PermissionRequest {
    final int requestCode;
    String permission;
    String rationaleTitle;
    String rationaleDescription;

    public PermissionRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    public PermissionRequest setPermission(String permission) {
        this.permission = permission;
        return this;
    }

    public PermissionRequest setRationaleTitle(String rationaleTitle) {
        this.rationaleTitle = rationaleTitle;
        return this;
    }

    public PermissionRequest setRationaleDescription(String rationaleDescription) {
        this.rationaleDescription = rationaleDescription;
        return this;
    }

    /**
     * Reads the fields at call time; any field left unset goes through as null.
     */
    RequestPermissions build() {
        return new RequestPermissions(requestCode, permission, rationaleTitle, rationaleDescription);
    }

    /**
     * Group results and the completion call are dropped, since a lone single request only needs
     * its own result. A null listener is accepted and is simply never told anything.
     */
    public void request(Context context, final OnPermissionRequestListener listener) {
        PermissionsManager.getInstance().requestPermissions(context, new RequestPermissions[]{build()},
                new OnMultiPermissionsRequestListener() {
                    @Override
                    public void onPermissionRequestResult(PermissionResult permissionResult) {
                        if (listener != null) {
                            listener.onPermissionRequestResult(permissionResult);
                        }
                    }

                    @Override
                    public void onGroupPermissionsRequestResult(GroupPermissionsResult groupPermissionsResult) {
                    }

                    @Override
                    public void onMultiPermissionsRequestCompleted() {
                    }
                });
    }
}
