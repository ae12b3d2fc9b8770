/*
 * Carries the permission names that were asked for and two answer methods, each taking an array of
 * names.
 */
package com.telderex.sdk;

/**
 * 云端发起的权限申请，宿主处理后调用 grand 或 deny
 */
public interface PermissionRequest {
    String[] getPermissions();

    void grand(String[] permissions);

    void deny(String[] permissions);
}
