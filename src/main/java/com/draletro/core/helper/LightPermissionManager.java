/*
 * Sends permission requests either to the system or to the app. In active mode the request is kept
 * in a static set and asked of the system, and the system's answer is later matched back to it by
 * request code. In passive mode the request goes to app listeners through APPListenerHelper. The
 * set is created lazily, and release empties and drops it.
 */
package com.draletro.core.helper;

import android.app.Activity;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.api.PermissionRequest;
import com.draletro.play.binding.video.LightPlayViewManager;
import com.draletro.play.utils.PermissionUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LightPermissionManager {
    private static final String TAG = "LightPermissionManager";
    /**
     * volatile supports the double-checked creation below; as a HashSet, it keeps no order among
     * stored requests.
     */
    private static volatile Set<PermissionRequest> mPermissionRequestsSet;

    public static void requestOrDispatchPermission(PermissionRequest request) {
        if (DataCenter.getInstance().getAuthSession().isActivePermissionRequest()) {
            VIULogger.water(9, TAG, "requestOrDispatchPermission active: " + Arrays.toString(request.getPermissions()));
            Activity activity = LightPlayViewManager.getInstance().getActivity();
            // Without an activity, the request is neither stored nor passed to listeners, so it
            // never receives grand or deny.
            if (activity != null) {
                // Stored before the system request so that findRequestPermissionsResult can find
                // it by getRequestCode.
                getPermissionRequestCollection().add(request);
                PermissionUtils.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
                return;
            }
            return;
        }
        VIULogger.water(9, TAG, "requestOrDispatchPermission passive: " + Arrays.toString(request.getPermissions()));
        APPListenerHelper.getInstance().dispatchPermissionRequest(request);
    }

    /**
     * Only the first stored request with a matching code is answered, and it is removed from the
     * set; if no code matches, nothing happens.
     */
    public static void findRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionRequestsSet != null) {
            Iterator<PermissionRequest> iterator = mPermissionRequestsSet.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    PermissionRequest request = iterator.next();
                    // In a HashSet, which of two requests sharing a code is answered is not
                    // defined; the other stays stored.
                    if (request.getRequestCode() == requestCode) {
                        iterator.remove();
                        if (PermissionUtils.isAllGranted(grantResults)) {
                            request.grand(permissions);
                            break;
                        } else {
                            request.deny(permissions);
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
        }
    }

    public static Set<PermissionRequest> getPermissionRequestCollection() {
        if (mPermissionRequestsSet == null) {
            synchronized (LightPermissionManager.class) {
                if (mPermissionRequestsSet == null) {
                    mPermissionRequestsSet = new HashSet();
                }
            }
        }
        return mPermissionRequestsSet;
    }

    /**
     * After release, the next active request creates a new set.
     */
    public static void release() {
        if (mPermissionRequestsSet != null) {
            mPermissionRequestsSet.clear();
            mPermissionRequestsSet = null;
        }
    }
}
