package com.draletro.lpestimate.network;

/**
 * Network test callbacks, delivered on the main thread.
 */
public interface NetworkEstimateListener {

    void onResult(NetworkEstimateResult result);

    /**
     * Current download speed in KB/s.
     */
    void onRTSpeed(int speed);

    /**
     * percent 0-20 is the ping (type 1), 20-100 the download (type 2).
     */
    void onProgress(int percent, int type);

    /**
     * 100 config request failed, 101 ping timed out, 102 file not reachable.
     */
    void onError(int code, String msg);

    void onRTPing(int delayMs, int lossRate);

    /**
     * The speed-test point named by the configuration.
     */
    void onAreaType(String areaType);
}
