/*
 * Receives the outcome of the camera permission request started by CameraCapturerManager. It logs
 * the permission names and forwards the outcome to the manager's onPermissionResult as
 * PERMISSION_GRANTED or PERMISSION_DENIED.
 */
package com.draletro.core.capture;

import android.content.pm.PackageManager;

import com.draletro.core.common.log.VIULogger;
import com.draletro.play.api.PermissionRequest;

import java.util.Arrays;

public class CameraPermissionRequest extends PermissionRequest {
    public CameraPermissionRequest(String[] permission, int requestCode) {
        super(permission, requestCode);
    }

    @Override
    public void deny(String[] permissions) {
        VIULogger.water(3, "CameraPermissionRequest", "grand:" + "permission=" + Arrays.toString(permissions));
        // A denial still reaches the manager, which logs it and does not start capture.
        CameraCapturerManager.getInstance().onPermissionResult(permissions, PackageManager.PERMISSION_DENIED);
    }

    @Override
    public void grand(String[] permissions) {
        VIULogger.water(3, "CameraPermissionRequest", "grand:" + "permission=" + Arrays.toString(permissions));
        CameraCapturerManager.getInstance().onPermissionResult(permissions, PackageManager.PERMISSION_GRANTED);
    }
}
