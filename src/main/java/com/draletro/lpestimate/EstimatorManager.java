package com.draletro.lpestimate;

import android.content.Context;

import com.draletro.lpestimate.codec.CodecEstimatorImpl;
import com.draletro.lpestimate.network.NetWorkEstimatorImpl;
import com.draletro.lpestimate.suggest.SuggestEstimatorImpl;

/**
 * Entry point for a host: one suggestion estimator is shared by the network and codec estimators,
 * which both report their results to it.
 */
public class EstimatorManager {

    private static final SuggestEstimatorImpl suggestEstimator = new SuggestEstimatorImpl();

    private EstimatorManager() {
    }

    public static NetworkEstimator getNetworkEstimator(Context context) {
        return new NetWorkEstimatorImpl(context);
    }

    public static CodecEstimator getCodecEstimator(Context context) {
        return new CodecEstimatorImpl(context);
    }

    public static SuggestEstimator getSuggestEstimator() {
        return suggestEstimator;
    }
}
