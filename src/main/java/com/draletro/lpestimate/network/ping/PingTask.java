/*
 * Runnable submitted by PingManager: it creates a Pinger for the url and stores it on the manager
 * before starting, so stop() can reach it, then runs five pings that report to a PingCallback.
 */
package com.draletro.lpestimate.network.ping;

/**
 * 在IO线程执行ping
 */
class PingTask implements Runnable {
    public final PingManager manager;
    public final String url;
    public final PingManager.PingListener listener;

    public PingTask(PingManager manager, String url, PingManager.PingListener listener) {
        this.manager = manager;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        manager.setPinger(Pinger.create(url));
        manager.getPinger().setCount(5).start(new PingCallback(this));
    }
}
