/*
 * Pairs the requested permission names with a request code and exposes both through getters.
 * Subclasses decide what grand and deny actually do with the permissions they are given.
 */
package com.draletro.play.api;

/**
 * A request for Android permissions that the host grants or denies.
 */
public abstract class PermissionRequest {
    private final String[] permissions;
    private final int requestCode;

    public PermissionRequest(String[] permissions, int requestCode) {
        // The caller's array itself is stored, so later changes to that array show through
        // getPermissions.
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public abstract void grand(String[] permissions);

    public abstract void deny(String[] permissions);
}
