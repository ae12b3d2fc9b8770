/*
 * Wraps PermissionsManager with one method per permission kind, each building a request that pairs
 * an Android permission with a rationale title and description read from string resources. The
 * resources are looked up by name through ResourceUtils.getStringId, using names that match the
 * fields of this module's R.string class. Single-permission requests report to an
 * OnPermissionRequestListener; the storage request asks for two permissions together and reports
 * to an OnGroupPermissionsRequestListener. hasPermission only checks and shows nothing.
 */
package com.galrotor.component.sqpermissions;

import android.Manifest;
import android.content.Context;

import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.base.permissions.OnGroupPermissionsRequestListener;
import com.galrotor.base.permissions.OnPermissionRequestListener;
import com.galrotor.base.permissions.PermissionsManager;

public final class SQPermissions {

    /**
     * Fetched once when the class loads; only hasPermission uses it, while the request methods
     * call getInstance again.
     */
    public static final PermissionsManager permissionsManager = PermissionsManager.getInstance();

    public static boolean hasPermission(Context context, String permission) {
        return permissionsManager.hasPermission(context, permission);
    }

    /**
     * Both rationale strings are resolved with context.getString before request is called; if the
     * id returned for a name does not denote a string, getString throws
     * Resources.NotFoundException and no request is made.
     */
    public static void requestCameraPermission(Context context, int requestCode,
                                               OnPermissionRequestListener listener) {
        PermissionsManager manager = PermissionsManager.getInstance();
        manager.createPermissionRequest(requestCode).setPermission(Manifest.permission.CAMERA)
                .setRationaleTitle(context.getString(ResourceUtils.getStringId(context, "camera_permission_rationale_title")))
                .setRationaleDescription(context.getString(ResourceUtils.getStringId(context, "camera_permission_rationale_description")))
                .request(context, listener);
    }

    /**
     * READ_PHONE_STATE request, built the same way as the camera one with its own pair of
     * rationale strings.
     */
    public static void requestPhoneStatePermissions(Context context, int requestCode, OnPermissionRequestListener listener) {
        PermissionsManager manager = PermissionsManager.getInstance();
        manager.createPermissionRequest(requestCode).setPermission(Manifest.permission.READ_PHONE_STATE)
                .setRationaleTitle(context.getString(ResourceUtils.getStringId(context, "phone_state_permission_rationale_title")))
                .setRationaleDescription(context.getString(ResourceUtils.getStringId(context, "phone_state_permission_rationale_description")))
                .request(context, listener);
    }

    public static void requestPhysicalActivityPermission(Context context, int requestCode,
                                                         OnPermissionRequestListener listener) {
        PermissionsManager manager = PermissionsManager.getInstance();
        // ACTIVITY_RECOGNITION is passed as a literal permission string rather than a Manifest
        // constant; the rest follows the camera request.
        manager.createPermissionRequest(requestCode)
                .setPermission("android.permission.ACTIVITY_RECOGNITION")
                .setRationaleTitle(
                        context.getString(ResourceUtils.getStringId(context, "physical_activity_permission_rationale_title")))
                .setRationaleDescription(
                        context.getString(ResourceUtils.getStringId(context, "physical_activity_permission_rationale_description")))
                .request(context, listener);
    }

    /**
     * RECORD_AUDIO request, built in the same way with the record_audio rationale strings.
     */
    public static void requestRecordAudioPermission(Context context, int requestCode,
                                                    OnPermissionRequestListener listener) {
        PermissionsManager manager = PermissionsManager.getInstance();
        manager.createPermissionRequest(requestCode).setPermission(Manifest.permission.RECORD_AUDIO)
                .setRationaleTitle(
                        context.getString(ResourceUtils.getStringId(context, "record_audio_permission_rationale_title")))
                .setRationaleDescription(
                        context.getString(ResourceUtils.getStringId(context, "record_audio_permission_rationale_description")))
                .request(context, listener);
    }

    public static void requestStoragePermissions(Context context, int requestCode, OnGroupPermissionsRequestListener listener) {
        PermissionsManager manager = PermissionsManager.getInstance();
        // Group request: both storage permissions share one rationale and one requestCode, and the
        // result comes back through the group listener.
        manager.createGroupPermissionsRequest(requestCode)
                .setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .setRationaleTitle(context.getString(ResourceUtils.getStringId(context, "storage_permissions_rationale_title")))
                .setRationaleDescription(context.getString(ResourceUtils.getStringId(context, "storage_permissions_rationale_description")))
                .request(context, listener);
    }
}
