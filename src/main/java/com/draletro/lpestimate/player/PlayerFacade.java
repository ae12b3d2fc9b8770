/*
 * Wraps a PlayerImpl behind the VideoPlayer interface and defines how its settings are assembled.
 * PlayerBuilder gathers the url, clip fps and size, build() copies them into a fresh
 * PlayerOptions, and create() passes those options with a Context to the implementation. Every
 * VideoPlayer call is forwarded unchanged to that one delegate.
 */
package com.draletro.lpestimate.player;

import android.content.Context;
import android.view.Surface;

import com.draletro.lpestimate.player.impl.PlayerImpl;

public class PlayerFacade implements VideoPlayer {

    private PlayerFacade(VideoPlayer videoPlayer) {
        this.delegate = videoPlayer;
    }

    /**
     * Set once by the private constructor; only create() builds a facade, so it always holds a
     * PlayerImpl.
     */
    private VideoPlayer delegate;

    /**
     * Builds a new PlayerImpl on every call; the options go to it and are not kept by the facade.
     */
    public static PlayerFacade create(Context context, PlayerOptions options) {
        VideoPlayer player = new PlayerImpl(context, options);
        return new PlayerFacade(player);
    }

    @Override
    public void setSurface(Surface surface) {
        delegate.setSurface(surface);
    }

    @Override
    public void setEventListener(DecodeStats listener) {
        delegate.setEventListener(listener);
    }

    @Override
    public void setErrorListener(PlaybackProgressListener listener) {
        delegate.setErrorListener(listener);
    }

    @Override
    public void setUrl(String url) {
        delegate.setUrl(url);
    }

    @Override
    public int getCurrentPosition() {
        return delegate.getCurrentPosition();
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    @Override
    public void start() {
        delegate.start();
    }


    /**
     * Fields left unset keep Java defaults, so build() yields 0 fps, a 0x0 size and a null url for
     * them.
     */
    public static class PlayerBuilder {
        private int clipFps;

        private int width;
        private int height;

        private String url;

        public PlayerBuilder setClipFps(int clipFps) {
            this.clipFps = clipFps;
            return this;
        }

        public PlayerBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Each call makes a new PlayerOptions, so one builder can produce several independent
         * option objects, and later setter calls do not change options already built.
         */
        public PlayerOptions build() {
            PlayerOptions playerOptions = new PlayerOptions();
            PlayerOptions.applyUrl(playerOptions, this.url);
            PlayerOptions.applyClipFps(playerOptions, this.clipFps);
            PlayerOptions.applySize(playerOptions, this.width, this.height);
            return playerOptions;
        }

        public PlayerBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public PlayerBuilder setWidth(int width) {
            this.width = width;
            return this;
        }
    }

    /**
     * The setters are private; outside code fills an instance through the public static apply
     * methods, which forward to them, and reads it through the getters.
     */
    public static final class PlayerOptions {
        private int clipFps;
        private int width;
        private String url;
        private int height;

        private void setClipFps(int clipFps) {
            this.clipFps = clipFps;
        }

        /**
         * Width and height are always written together.
         */
        private void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public static void applyClipFps(PlayerOptions playerOptions, int clipFps) {
            playerOptions.setClipFps(clipFps);
        }

        public static void applySize(PlayerOptions playerOptions, int width, int height) {
            playerOptions.setSize(width, height);
        }

        public static void applyUrl(PlayerOptions playerOptions, String url) {
            playerOptions.setUrl(url);
        }

        private void setUrl(String url) {
            this.url = url;
        }

        public int getClipFps() {
            return clipFps;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }
    }
}
