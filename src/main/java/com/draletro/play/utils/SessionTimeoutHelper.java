/*
 * Sends session-timeout settings to the server and reads them back through NetworkManager,
 * reporting results to an OnAsyncTaskCallback. The singleton keeps the last heartbeat timeout
 * passed to setSessionTimeout; resetHeartbeat clears it, and isSessionExpired reports whether it
 * is non-zero. Both requests build a Checksummed message with a fresh request id, serialise it
 * with MessageNano and handle the reply in an anonymous ResponseCallback. Every callback call is
 * skipped when the callback is null.
 */
package com.draletro.play.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.MessageFactory;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.NetworkService;
import com.draletro.core.network.api.ApiRequest;
import com.draletro.core.network.api.RequestIdGenerator;
import com.draletro.core.utils.CommonUtils;
import com.draletro.play.api.OnAsyncTaskCallback;
import com.telderex.micro.proto.Checksummed;
import com.telderex.micro.proto.Envelope3;
import com.telderex.micro.proto.SessionTimeoutResponse;

public class SessionTimeoutHelper {

    private static final String TAG = "SessionSetHelper";

    private static SessionTimeoutHelper instance;

    private int heartbeatTimeout;

    private SessionTimeoutHelper() {

    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized SessionTimeoutHelper getInstance() {
        if (instance == null) {
            instance = new SessionTimeoutHelper();
        }
        return instance;
    }

    public void release() {


    }

    public void resetHeartbeat() {
        this.heartbeatTimeout = 0;
    }

    public void setSessionTimeout(int heartbeatTimeout, int inactiveAlert, int inactiveTimeout, OnAsyncTaskCallback callback) {
        // Stored before the request is sent, so it stays set even when the server rejects the call
        // or the request fails.
        this.heartbeatTimeout = heartbeatTimeout;
        VIULogger.water(9, TAG, "setSessionTimeout: heartbeat_timeout=" + heartbeatTimeout
                + ", inactive_alert=" + inactiveAlert + ", inactive_timeout=" + inactiveTimeout);
        String reqId = RequestIdGenerator.generate();
        Checksummed set = MessageFactory.createSessionTimeoutMessage(reqId , heartbeatTimeout, inactiveAlert, inactiveTimeout);
        NetworkManager.getInstance().sendRequest(reqId,set.seqNo, MessageNano.toByteArray(set), new NetworkService.ResponseCallback() {


            @Override
            public void onResponse(int seqNo, Object rsp, ApiRequest req) {
                Envelope3 envelope3 = (Envelope3) rsp;
                int iRetCode = envelope3.item.retCode;
                // On success the bundle carries only retCode 0; a non-zero server code is passed
                // to onFailed unchanged.
                if (iRetCode == 0) {
                    VIULogger.water(9, TAG, "receive setSessionTimeout success msg " + CommonUtils.formatForLog(envelope3.toString()));
                    Bundle bundle = new Bundle();
                    bundle.putInt("retCode", 0);
                    if (callback != null) {
                        callback.onResult(bundle);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(iRetCode);
                    }
                }
            }

            @Override
            public void onError(ApiRequest req) {
                VIULogger.water(9, TAG, "receive setSessionTimeout onTimeout");
                if (callback != null) {
                    // A failed or timed-out request is reported to onFailed with code 1.
                    callback.onFailed(1);
                }
            }
        });
    }

    public void getSessionTimeout(String sessionId, OnAsyncTaskCallback callback) {
        VIULogger.water(9, TAG, "getSessionTimeout");
        String reqId = RequestIdGenerator.generate();
        String requestId = sessionId;
        // TextUtils.isEmpty is true for both null and an empty string, so either one falls back to
        // the session id held in DataCenter's core data.
        if (TextUtils.isEmpty(sessionId)) {
            requestId = DataCenter.getInstance().getCoreData().sessionId;
        }

        Checksummed get = MessageFactory.createGetSessionTimeoutMessage(reqId,requestId);
        NetworkManager.getInstance().sendRequest(reqId, 37,MessageNano.toByteArray(get), new NetworkService.ResponseCallback() {

            @Override
            public void onResponse(int seqNo, Object rsp, ApiRequest req) {
                SessionTimeoutResponse sessionTimeoutResponse = (SessionTimeoutResponse) rsp;
                // A zero retCode without a timeout block is treated as failure with code 1, the
                // same as a non-zero retCode.
                if (sessionTimeoutResponse.ret.retCode == 0 && sessionTimeoutResponse.timeout != null) {
                    Bundle bundle = new Bundle();
                    // The keys match the names logged by setSessionTimeout, so a caller reads back
                    // the same three values it set.
                    bundle.putInt("heartbeat_timeout", sessionTimeoutResponse.timeout.heartbeatTimeout);
                    bundle.putInt("inactive_alert", sessionTimeoutResponse.timeout.inactiveAlert);
                    bundle.putInt("inactive_timeout", sessionTimeoutResponse.timeout.inactiveTimeout);
                    if (callback != null) {
                        callback.onResult(bundle);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(1);
                    }
                }
            }

            @Override
            public void onError(ApiRequest req) {
                // Transport errors use code 2 here, so callers can tell them apart from
                // server-side failures, which use code 1.
                if (callback != null) {
                    callback.onFailed(2);
                }
            }
        });
    }

    /**
     * True once a heartbeat timeout was set for the session.
     */
    public boolean isSessionExpired() {
        return heartbeatTimeout != 0;
    }

}
