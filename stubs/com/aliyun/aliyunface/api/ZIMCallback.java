// Stand-in for the face-verification SDK (com.aliyun.aliyunface.api, not served): verify callback.
package com.aliyun.aliyunface.api;

/**
 * Gets the verification response; returns true when the response was handled.
 */
public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
