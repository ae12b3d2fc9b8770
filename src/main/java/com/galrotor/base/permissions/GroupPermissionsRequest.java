/*
 * Collects a request code, permission names and a rationale title and description through chained
 * setters, then request packs them into one RequestPermissions and passes it to
 * PermissionsManager. Of the manager's three callbacks only the group result reaches the caller's
 * listener; per-permission results and the completion signal are dropped. Setters do not validate,
 * so any unset field reaches RequestPermissions as null.
 */
package com.galrotor.base.permissions;

import android.content.Context;

/**
 * Builder for a group of runtime permissions asked under one rationale.
 */
public final class GroupPermissionsRequest {
    final int requestCode;
    String[] permissions;
    String rationaleTitle;
    String rationaleDescription;

    public GroupPermissionsRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    public GroupPermissionsRequest setPermissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public GroupPermissionsRequest setRationaleTitle(String rationaleTitle) {
        this.rationaleTitle = rationaleTitle;
        return this;
    }

    public GroupPermissionsRequest setRationaleDescription(String rationaleDescription) {
        this.rationaleDescription = rationaleDescription;
        return this;
    }

    RequestPermissions build() {
        return new RequestPermissions(requestCode, permissions, rationaleTitle, rationaleDescription);
    }

    public void request(Context context, final OnGroupPermissionsRequestListener listener) {
        // build runs when request is called, so only setters called before that decide what is
        // asked.
        PermissionsManager.getInstance().requestPermissions(context, new RequestPermissions[]{build()},
                new OnMultiPermissionsRequestListener() {
                    @Override
                    public void onPermissionRequestResult(PermissionResult permissionResult) {
                    }

                    @Override
                    public void onGroupPermissionsRequestResult(GroupPermissionsResult groupPermissionsResult) {
                        // A null listener is allowed: the request is still made and its result is
                        // discarded.
                        if (listener != null) {
                            listener.onGroupPermissionsRequestResult(groupPermissionsResult);
                        }
                    }

                    @Override
                    public void onMultiPermissionsRequestCompleted() {
                    }
                });
    }
}
