/*
 * Holds the target GameFragment for loading-image callbacks and declares no methods beyond its
 * constructor.
 */
package com.telderex.micro.launch;

/**
 * Loading-image listener of a GameFragment; LoadingImageLoader sets the decoded image as the
 * fragment's loading background.
 */
public class GameFragmentBgListener implements LoadingImageStore.LoadingImageListener {

    public final GameFragment fragment;

    public GameFragmentBgListener(GameFragment fragment) {
        this.fragment = fragment;
    }
}
