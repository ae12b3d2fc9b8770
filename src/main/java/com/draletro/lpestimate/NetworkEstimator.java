package com.draletro.lpestimate;

import com.draletro.lpestimate.network.NetworkEstimateListener;

/**
 * Pings the speed-test host and downloads its test file to estimate latency, loss and speed.
 */
public interface NetworkEstimator {

    /**
     * The access address picks the speed-test configuration host.
     */
    void init(String configUrl);

    void setMaxEstimateMs(long maxMs);

    void setNetworkEstimateListener(NetworkEstimateListener listener);

    void start();

    void stop();
}
