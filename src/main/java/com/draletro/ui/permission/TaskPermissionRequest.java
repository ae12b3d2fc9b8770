/*
 * Adapts a permission request to an ICloudTask: the permissions and request code go to
 * PermissionRequest, and deny or grand results are forwarded to the task, or ignored when the task
 * is null.
 */
package com.draletro.ui.permission;

import com.draletro.play.api.PermissionRequest;
import com.draletro.ui.interfaces.ICloudTask;

public class TaskPermissionRequest extends PermissionRequest {

    public final ICloudTask task;

    public TaskPermissionRequest(ICloudTask task, String[] permissions, int requestCode) {
        super(permissions, requestCode);
        this.task = task;
    }

    @Override
    public void deny(String[] permissions) {
        if (task != null) {
            task.deny(permissions);
        }
    }

    @Override
    public void grand(String[] permissions) {
        if (task != null) {
            task.grand(permissions);
        }
    }
}
