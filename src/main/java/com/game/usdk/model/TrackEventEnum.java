/*
 * Each constant carries a fixed lower-case wire name; DataReportManager.reportEvent sends
 * getValue() under the event key.
 */
package com.game.usdk.model;

/**
 * Events sent to the SDK's event report; the value is the event name on the wire.
 */
public enum TrackEventEnum {
    LAUNCH_GAME("launch_game"),
    SDK_INVOKE_LOGIN("sdk_invoke_login"),
    SDK_LOGIN_SUCCESS("sdk_login_success"),
    SDK_LOGIN_FAIL("sdk_login_fail"),
    SDK_VERIFY_TOKEN_SUCCESS("sdk_verify_token_success"),
    SDK_VERIFY_TOKEN_FAIL("sdk_verify_token_fail"),
    SDK_EXIT("sdk_exit"),
    SDK_PERMISSION_RESULT("sdk_permission_result");

    /**
     * Renaming a constant does not change what the server receives; editing this string does.
     */
    private final String value;

    TrackEventEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
