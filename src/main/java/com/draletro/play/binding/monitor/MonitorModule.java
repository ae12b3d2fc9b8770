/*
 * Contract for units that StreamMonitor starts and stops only when isEnabled returns true.
 */
package com.draletro.play.binding.monitor;

public interface MonitorModule {
    /**
     * 开启
     */
    void start();

    /**
     * 停止
     */
    void stop();

    /**
     * 是否开启
     */
    boolean isEnabled();
}
