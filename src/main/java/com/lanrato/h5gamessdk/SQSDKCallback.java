package com.lanrato.h5gamessdk;

/**
 * The callback type a host platform hands to SQGamesSDK.
 */
public interface SQSDKCallback extends BaseGameSDKCallback {
}
