/*
 * Constant task keys, all prefixed with timer_, and fixed durations in milliseconds, plus helpers
 * that build more keys with the same prefix. Durations are long except the request timeouts and
 * the config repeat count, which are int.
 */
package com.draletro.core.common.timeout;

/**
 * Keys of the TimeoutManager tasks and the durations they run with (milliseconds).
 */
public class TimeoutKey {
    public static final String GAME_FLOW_KEY = "timer_game_flow";
    public static final String ALLOCATE_TIMEOUT = "timer_allocate";
    public static final String HEARTBEAT_KEY = "timer_heartbeat";
    public static final String LS_HELLO = "timer_ls_hello";
    public static final String FIRST_FRAME = "timer_first_frame";
    public static final String EXCHANGE_STREAM = "timer_exchange_stream";
    public static final String STREAM_STATUS = "timer_stream_status";
    public static final String START_PLAY_TIMEOUT_KEY = "timer_start_play";
    public static final String RECONNECT_MAX_TIME_KEY = "timer_reconnect_max_time";
    public static final String DEBUG_INFO_TIMER = "timer_debug_info";
    public static final String STARTUP = "timer_startup";
    public static final String LAUNCH = "timer_launch";
    public static final String GAME_SESSION = "timer_game_session";

    /** Tick of the game flow; every status node gets onTick at this rate. */
    public static final long GAME_FLOW_INTERVAL = 1000;
    /**
     * 60 * 1000 = 60000 ms, one minute.
     */
    public static final long ALLOCATE_TIMEOUT_DURATION = 60 * 1000;
    public static final long HEARTBEAT_DURATION_MS = 5 * 1000;
    public static final long LS_HELLO_TIMEOUT_MS = 10 * 1000;
    public static final long CONFIG_REQUEST_DELAY = 30 * 1000;
    /** Repeat count of the config request: -1 repeats until the request succeeds. */
    public static final int CONFIG_REQUEST_PERIOD = -1;
    /** First stage of the stream start (first frame), by stream mode. */
    public static final long PRIMARY_TIMEOUT = 15 * 1000;
    /**
     * Mode two allows 25 s for the first stage against 15 s otherwise; each secondary value stays
     * above its primary one (30 > 15, 45 > 25).
     */
    public static final long PRIMARY_TIMEOUT_MODE_TWO = 25 * 1000;
    /** Whole stream start, by stream mode. */
    public static final long SECONDARY_TIMEOUT = 30 * 1000;
    public static final long SECONDARY_TIMEOUT_MODE_TWO = 45 * 1000;
    public static final long EXCHANGE_STREAM_EXPIRE = 20 * 1000;
    public static final long STREAM_STATUS_EXPIRE = 5 * 1000;
    public static final long DEFAULT_RECONNECT_TIMEOUT_MS = 30 * 1000;
    public static final long REPEAT_INTERVAL = 50;
    public static final long DEBUG_INFO_INTERVAL = 1000;
    /** Request timeouts passed to NetworkManager (int milliseconds). */
    public static final int REQUEST_TIMEOUT = 10 * 1000;
    /**
     * Same 10000 ms as REQUEST_TIMEOUT.
     */
    public static final int ALLOC_VPAD = 10 * 1000;

    /** A task key unique to its owner: the owner's name with a prefix. */
    public static String of(String name) {
        // of("heartbeat") gives "timer_heartbeat", equal to HEARTBEAT_KEY, so a name matching a
        // fixed key's suffix shares that key.
        return "timer_" + name;
    }

    /**
     * Only delegates to of; build, create and of return equal keys for the same name.
     */
    public static String build(String name) {
        return of(name);
    }

    public static String create(String name) {
        return of(name);
    }
}
