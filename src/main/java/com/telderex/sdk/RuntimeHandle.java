/*
 * Host callback hook; its permission callback does nothing by default.
 */
package com.telderex.sdk;

public interface RuntimeHandle {

    // 权限请求
    default void onPermissionRequest(PermissionRequest request) {
    }
}
