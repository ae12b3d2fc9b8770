package com.telderex.micro.play;

/**
 * The session's view side; it is handed the session as its presenter.
 */
public interface WeakNetObserver {
    void setPresenter(WeakNetSink presenter);
}
