package com.draletro.core.eventsystem;

public class NetworkQualityEvent extends BaseEvent {
    /**
     * 丢包率
     */
    public int packetLossRate;
    /**
     * 延迟
     */
    public int delay;
    /**
     * 帧率
     */
    public int fps;

    @Override
    public String toString() {
        // With values 2, 40 and 60 this gives "f, packetLossRate:2, delay:40, fps:60".
        return "f" + String.format(", packetLossRate:%d, delay:%d, fps:%d", packetLossRate, delay, fps);
    }

    /**
     * 网络质量
     *
     * @param packetLoss 丢包率
     * @param delay      延时
     * @param fps        帧率
     */
    public NetworkQualityEvent(int packetLoss, int delay, int fps) {
        // Logging is turned off, so deliver posts these without a debug line each time.
        super(false);
        this.packetLossRate = packetLoss;
        this.delay = delay;
        this.fps = fps;
    }
}
