/*
 * Holds shared network settings as mutable public statics: socket, service and network-type enums,
 * timing and retry limits, and command-id lists that requests and reports consult.
 */
package com.draletro.core.network.api;

import com.draletro.core.datareport.appreport.ReportCode;

import java.util.Arrays;
import java.util.List;

public class NetworkConfig {
    public enum SocketState {
        IDLE,
        CLOSED,
        CONNECTING,
        CONNECTED
    }

    public enum ServiceType {
        ACC
    }

    public enum NetworkType {
        /*无网络*/
        NETWORK_NONE,
        /*移动网络*/
        NETWORK_MOBILE,
        /*wifi*/
        NETWORK_WIFI
    }

    public static int HEARTBEAT_INTERVAL_SEC = 30;

    public static String CONNECT_TIMEOUT_KEY = "CONNECT_TIMEOUT_ID";
    public static int CONNECT_TIMEOUT_MS = 5000;
    /**
     * ApiRequest uses this value whenever a caller passes a timeout of zero or less.
     */
    public static int REQUEST_TIMEOUT_MS = 10000;     // 默认请求超时
    public static int MAX_RETRY_TIMES = 3;
    public static int SEND_TIMEOUT_MS = 20000;
    public static int MIN_SEND_INTERVAL_MS = 200;
    // ackNo carried by every outgoing message
    public static int ackNo = 0;

    public static int HEARTBEAT_TIMEOUT_MS = 5000;
    public static int MAX_CONNECT_ATTEMPTS = 6;
    public static int RECONNECT_BACKOFF = 2;
    public static int HEARTBEAT_MAX_MISS = 12;

    public static long[] ACK_CMD_IDS = {
            1,
            3,
            4,
            5,
            6,
            7,
            8,
            10,
    };

    /**
     * These arrays and fields are public and non-final, so any code can change them at run time.
     * The lists below come from Arrays.asList, so they are fixed-size: their elements can be
     * replaced, but nothing can be added or removed.
     */
    public static long[] PING_CMD_IDS = {
            1,
            5,
            7,
            10,
    };

    // 不需要应答的命令
    public static List<Integer> NO_RETRY_CMD_IDS = Arrays.asList(
            5,
            9,
            21,
            GameCmd.REQ_STARTPLAY.getCmdID(),
            GameCmd.REQ_STOPPLAY.getCmdID()

    );

    // 成功不上报的命令
    public static List<ReportCode> REPORT_SUCCESS_CODES = Arrays.asList(
            ReportCode.CODE_REQ_LAUNCH_GAME_SUCC,
            ReportCode.CODE_QUEUE_INFO_SUCC
    );
}
