/*
 * Holds the presenter handed in through the WeakNetObserver callback, plus a publicly assigned
 * play view.
 */
package com.telderex.micro.play;

import com.draletro.play.api.LightPlayView;

public class PlayViewBinder implements WeakNetObserver {
    public WeakNetSink presenter;
    public LightPlayView playView;

    @Override
    public void setPresenter(WeakNetSink presenter) {
        this.presenter = presenter;
    }
}
