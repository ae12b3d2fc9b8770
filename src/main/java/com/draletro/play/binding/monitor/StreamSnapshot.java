package com.draletro.play.binding.monitor;

import com.draletro.core.datacenter.entity.LaggedDetail;

import java.util.List;

/**
 * The stream's measurements at one monitor tick. Times are in ms, rates in frames per second,
 * bit rates in kbps.
 */
public class StreamSnapshot {
    public int ping;
    public int packetLoss;
    public int frameRate;
    public int frameRateWindow;
    public int lostFrames;
    public int lastWindowFrames;
    public int videoBitrate;
    public int laggedCount;
    public int frameSize;

    public float delay;
    public float maxDelay;
    public float bitrate;
    public float frameInterval;
    public float maxFrameInterval;
    public float rtt;
    public float fps;
    public float receiveFps;
    public float decodeFps;
    public float decodeLatency;
    public float maxDecodeLatency;
    public float avgDecodeRenderLatency;
    public float maxDecodeRenderLatency;
    public float transmitLatency;
    public float controlDelay;
    public float receiveTime;
    public float bufferTime;
    public float lsDelay;

    public boolean lagging;
    public boolean lagged;
    public boolean noFrame;

    public List<LaggedDetail> laggedDetails;
}
