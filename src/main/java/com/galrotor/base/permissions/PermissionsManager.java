package com.galrotor.base.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galrotor.base.common.util.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helper class for managing Android runtime permissions.
 */
public final class PermissionsManager {
    /**
     * Log tag shared by the rationale view holder and the request activity.
     */
    public static final String TAG = "PermissionsManager";
    public static final PermissionsManager instance = new PermissionsManager();
    public PermissionsRequestRationaleViewHolder rationaleViewHolder;
    public MultiPermissionsRequestState currentRequest = null;

    public static PermissionsManager getInstance() {
        return instance;
    }

    /**
     * Requests multiple permissions and reports the events of running the request to the specified
     * {@link OnMultiPermissionsRequestListener request listener}.
     *
     * @param context Context for requesting the permission.
     * @param permissions Array of permission request specifications.
     * @param listener The listener for the permission request.
     */
    public void requestPermissions(Context context,
                                   RequestPermissions[] permissions,
                                   OnMultiPermissionsRequestListener listener) {
        // Only one multi-request runs at a time. A second call made while one is pending is
        // dropped silently, and its listener is never called.
        if (currentRequest != null) {
            // Multiple permission request is in progress. Please wait for the current request
            // to complete before starting a new request.
            return;
        }
        currentRequest = new MultiPermissionsRequestState(permissions, listener);

        // From API 23 the request runs in a separate activity. Below that, permissions were
        // granted at install time, so every permission is reported as granted right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(context, RequestPermissionsActivity.class);
            ArrayList<RequestPermissions> list = new ArrayList<>(Arrays.asList(permissions));
            intent.putExtra("permissions", list);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            for (RequestPermissions request : permissions) {
                int[] result = new int[request.permissions.length];
                for (int i = 0; i < request.permissions.length; i++) {
                    result[i] = PackageManager.PERMISSION_GRANTED;
                }
                // Each call moves the request index forward; the last call completes the request
                // and notifies the listener.
                dispatchResults(request.permissions, result);
            }
        }
    }

    public GroupPermissionsRequest createGroupPermissionsRequest(int requestCode) {
        return new GroupPermissionsRequest(requestCode);
    }

    public MultiPermissionsRequest createMultiPermissionsRequest() {
        return new MultiPermissionsRequest();
    }

    public PermissionRequest createPermissionRequest(int requestCode) {
        return new PermissionRequest(requestCode);
    }

    public PermissionsRequestRationaleViewHolder getPermissionsRequestRationaleViewHolder() {
        return rationaleViewHolder;
    }

    /** Returns true if the specified application has the requested permission. */
    public boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Applications are given all requested permissions when installed prior to Android M.
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sets the rationale view holder used to present information on each permission being
     * requested.
     */
    public void setPermissionsRequestRationaleViewHolder(
            PermissionsRequestRationaleViewHolder viewHolder) {
        rationaleViewHolder = Preconditions.checkNotNull(viewHolder);
    }

    /**
     * Results are matched to the current request by comparing permission arrays in order. A result
     * for any other array is not stored and does not advance the index, though completion is still
     * checked.
     */
    public void dispatchResults(String[] permissions, int[] grantResults) {
        MultiPermissionsRequestState request = currentRequest;
        if (request == null) {
            return;
        }

        RequestPermissions currentPermissions = request.requests[request.currentIndex];

        if (Arrays.equals(permissions, currentPermissions.permissions)) {
            request.results[request.currentIndex] = new MultiPermissionsResult(currentPermissions.isGroupPermissions,
                    currentPermissions.permissions,
                    currentPermissions.requestCode,
                    grantResults);
            request.currentIndex++;
        }

        // The state is cleared before listeners run, so a listener may start a new request.
        boolean isAllDone = request.requests.length == request.currentIndex;
        if (!isAllDone) {
            return;
        }

        currentRequest = null;

        for (MultiPermissionsResult result : request.results) {
            // Non-group requests hold exactly one permission, so only index 0 is reported.
            if (!result.isGroupPermissions) {
                PermissionResult permissionResult = new PermissionResult(
                        result.permissions[0],
                        result.requestCode,
                        result.grantResults[0]);
                request.listener.onPermissionRequestResult(permissionResult);
            } else {
                GroupPermissionsResult groupPermissionsResult = new GroupPermissionsResult(
                        result.permissions,
                        result.requestCode,
                        result.grantResults);
                request.listener.onGroupPermissionsRequestResult(groupPermissionsResult);
            }
        }

        request.listener.onMultiPermissionsRequestCompleted();
    }
}
