/*
 * Collects single and group requests as RequestPermissions entries, in the order they are added.
 * It then hands them all at once to the shared PermissionsManager.
 */
package com.galrotor.base.permissions;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Several single and group requests asked one after another on the same rationale screen.
 */
public final class MultiPermissionsRequest {
    private final List<RequestPermissions> requests = new ArrayList<>();

    public MultiPermissionsRequest() {
    }

    /**
     * build() runs at add time, so setter calls made afterwards on the same PermissionRequest do
     * not reach this multi-request.
     */
    public MultiPermissionsRequest addPermissionRequest(PermissionRequest request) {
        requests.add(request.build());
        return this;
    }

    public MultiPermissionsRequest addGroupPermissionsRequest(GroupPermissionsRequest request) {
        requests.add(request.build());
        return this;
    }

    /**
     * The list is never cleared, so calling this twice asks every added request again.
     */
    public void request(Context context, OnMultiPermissionsRequestListener listener) {
        PermissionsManager.getInstance().requestPermissions(context,
                requests.toArray(new RequestPermissions[0]), listener);
    }
}
