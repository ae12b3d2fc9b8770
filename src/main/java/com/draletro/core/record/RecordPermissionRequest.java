/*
 * Handles the result of a recording permission request: grand turns on the RecordManager
 * singleton, while deny only logs, leaving recording as it was.
 */
package com.draletro.core.record;

import com.draletro.core.common.log.VIULogger;
import com.draletro.play.api.PermissionRequest;

import java.util.Arrays;

public class RecordPermissionRequest extends PermissionRequest {

    public RecordPermissionRequest(String[] permission, int requestCode) {
        super(permission, requestCode);
    }

    @Override
    public void deny(String[] permission) {
        VIULogger.water(3, "RecordPerRequest", "deny:permission=" + Arrays.toString(permission));
    }

    @Override
    public void grand(String[] permission) {
        VIULogger.water(3, "RecordPerRequest", "grand:permission=" + Arrays.toString(permission));
        RecordManager.getInstance().setEnabled(true);
    }

}
