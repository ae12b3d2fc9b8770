/*
 * Holds one shared PacketParser and a list of event listeners, and passes every parser event on to
 * each listener. The parser is exposed through getHandler as a ControlDataListener. Its listener
 * is an inner ListenerBroadcaster that walks the registered list on each event. Most events reach
 * listeners on the calling thread, but onExit is posted to the main thread separately for each
 * listener. reset empties the list and drops the singleton, so the next getInstance builds a fresh
 * parser and broadcaster.
 */
package com.draletro.core.controlstreamer;

import com.telderex.micro.tools.AppExecutors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlStreamer {

    /**
     * volatile so that the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile ControlStreamer instance;

    private PacketParser handler;
    /**
     * Copy-on-write, so listeners may be added or removed during a broadcast; each loop walks the
     * snapshot taken when it started.
     */
    private final List<ControlEventListener> listeners = new CopyOnWriteArrayList<>();

    private ControlStreamer() {
        handler = new PacketParser();
        handler.setListener(new ListenerBroadcaster());
    }

    public static ControlStreamer getInstance() {
        if (instance == null) {
            synchronized (ControlStreamer.class) {
                if (instance == null) {
                    instance = new ControlStreamer();
                }
            }
        }
        return instance;
    }

    public ControlDataListener getHandler() {
        return handler;
    }

    public void addListener(ControlEventListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(ControlEventListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * A handler fetched before reset still points at the old parser, whose broadcaster reads the
     * now-empty old list.
     */
    public void reset() {
        listeners.clear();
        instance = null;
    }

    // 将事件转发给所有已注册的监听器
    public class ListenerBroadcaster extends ControlEventListener {
        private ListenerBroadcaster() {}

        @Override
        public void onConnected() {
            for (ControlEventListener listener : listeners) {
                listener.onConnected();
            }
        }

        @Override
        public void onExit(final int exitCode) {
            for (final ControlEventListener listener : listeners) {
                AppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onExit(exitCode);
                    }
                });
            }
        }

        @Override
        public void onDisconnected() {
            for (ControlEventListener listener : listeners) {
                listener.onDisconnected();
            }
        }

        @Override
        public void onReset() {
            for (ControlEventListener listener : listeners) {
                listener.onReset();
            }
        }

        @Override
        public void onReadyRender() {
            for (ControlEventListener listener : listeners) {
                listener.onReadyRender();
            }
        }

        @Override
        public void onSecondReadyRender() {
            for (ControlEventListener listener : listeners) {
                listener.onSecondReadyRender();
            }
        }

        @Override
        public void onEndStream() {
            for (ControlEventListener listener : listeners) {
                listener.onEndStream();
            }
        }

        @Override
        public void onScreenRotate(int rotation) {
            for (ControlEventListener listener : listeners) {
                listener.onScreenRotate(rotation);
            }
        }
    }
}
