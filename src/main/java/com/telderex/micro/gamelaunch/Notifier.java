package com.telderex.micro.gamelaunch;

/**
 * The game view the presenter drives: video level, messages, network state and its presenter.
 */
public interface Notifier {
    void onVideoLevelChanged(int level);

    void showMessageDialog(String message);

    void setPresenter(Marker presenter);

    void onNetStateChanged(boolean connected);
}
