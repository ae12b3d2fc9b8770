package com.telderex.micro.play;

import java.util.Objects;

/**
 * Runs only a null check on the session host, throwing if it is unset.
 */
public class PresenterReleaseTask implements Runnable {

    public final PlaySession presenter;

    public PresenterReleaseTask(PlaySession presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        // Only requires the session host to be set.
        Objects.requireNonNull(presenter.host);
    }
}
