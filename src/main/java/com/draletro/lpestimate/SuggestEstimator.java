package com.draletro.lpestimate;

/**
 * Combines the network and the codec results into the best level this device and link can play.
 */
public interface SuggestEstimator {

    void setSuggestListener(SuggestListener listener);

    interface SuggestListener {
        /**
         * Called once both results are in; level is null when no level fits.
         */
        void onSuggest(VideoLevel level);
    }
}
