/*
 * Single callback that UserProtocolDialog calls after dismissing itself on accept.
 */
package com.telderex.micro.interfaces;

/**
 * 用户协议同意回调
 */
public interface ProtocolCallback {
    void onClickAccept();
}
