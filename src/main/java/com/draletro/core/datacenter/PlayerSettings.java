/*
 * Keeps the chosen stream settings (frame rate, quality level, bitrate, orientation, HDR), the
 * screen and cutout geometry, and the statistics the players write during a stream. Several
 * setters keep pairs of fields in step: setFrameRate maps the enum to an fps value and passes it
 * through setFpsSetting, which also updates maxFps, while setOrientation and setEnableStreamHdr
 * each write their field and the mirror the players read. initialize reapplies the current frame
 * rate and quality level so the derived fields match them, stamps the start time, and creates a
 * fresh AES key and random seed. Most setters log the new value through VIULogger.
 */
package com.draletro.core.datacenter;

import com.draletro.core.common.log.VIULogger;
import com.draletro.play.api.PlayBitRate;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayQualityLevel;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class PlayerSettings {
    /**
     * Set only by initialize, so it reads 0 until that runs.
     */
    private long startTime;
    public int displayWidth;
    public int screenWidth;
    public int displayHeight;
    public int screenHeight;
    public float scale;
    public float scaleX;
    public float scaleY;

    public int cutoutHeight;
    public int cutoutWidth;
    public int cutoutY;

    public String sdkVersion;
    public String engineVersion;
    public int preset;
    /**
     * A 128-bit AES key created in initialize; it is null when the platform has no AES key
     * generator.
     */
    public SecretKey aesKey;
    public int randomSeed;
    private ConnectStatus connectStatus;
    public PlayFrameRate frameRate = PlayFrameRate.F30;
    public PlayQualityLevel qualityLevel = PlayQualityLevel.P720;
    public int bitrateKbps;
    /**
     * Starts at 1. It holds either a PlayBitRate ordinal or a raw level, and getBitrate returns it
     * whenever bitrateKbps is 0.
     */
    public int bitRateLevel = 1;
    public PlayOrientation orientation = PlayOrientation.LANDSCAPE;
    public int fpsSetting = 30;
    public boolean enableHdr = true;
    public boolean fullScreen = false;
    public MediaConfig mediaConfig;
    public int resolutionHeight = 720;
    public int resolutionWidth = 1280;
    public int latencyMs;
    public int jitterMs;
    public int bufferMs;
    public int stallCount;
    public int accessPort;
    public boolean callSetOrientation = false;

    /**
     * Assigns the frame rate, quality, bitrate level and both fps fields directly rather than
     * through the setters, so nothing is logged and the resolution, orientation and HDR fields
     * keep their current values.
     */
    public void resetDefaults() {
        frameRate = PlayFrameRate.F30;
        qualityLevel = PlayQualityLevel.P720;
        bitRateLevel = 1;
        fpsSetting = 30;
        maxFps = 30;
        callSetOrientation = false;
    }

    public void setBitrateKbps(int bitrateKbps) {
        VIULogger.water(9, "DataCenter", "API-> setBitrateKbps=" + bitrateKbps);
        this.bitrateKbps = bitrateKbps;
    }

    public void setResolution(int resolutionHeight, int resolutionWidth) {
        VIULogger.water(9, "DataCenter", "API-> setResolution=" + resolutionHeight + "x" + resolutionWidth);
        this.resolutionHeight = resolutionHeight;
        this.resolutionWidth = resolutionWidth;
    }

    private SecretKey generateAesKey() {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(128);
            return keyGen.generateKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private int generateRandomSeed() {
        // A new SecureRandom is made on each call; nextInt covers the full int range, negative
        // values included.
        SecureRandom rnd = new SecureRandom();
        return rnd.nextInt();
    }

    public void setConnectStatus(ConnectStatus connectStatus) {
        // name() is called on the argument, so a null status throws before anything is stored.
        VIULogger.water(9, "DataCenter", "API-> current LsConnectStatus= " + connectStatus.name());
        this.connectStatus = connectStatus;
    }

    public void setBitRate(PlayBitRate bitRate) {
        VIULogger.water(9, "DataCenter", "API-> setBitRate=" + bitRate);
        // Stores the ordinal, so the level depends on the declaration order of PlayBitRate.
        bitRateLevel = bitRate.ordinal();
    }

    public void setFrameRate(PlayFrameRate frameRate) {
        int fps;
        this.frameRate = frameRate;
        // F120 maps to 120, F60 maps to 60, and every other value maps to 30; the result reaches
        // fpsSetting and maxFps through setFpsSetting.
        switch (frameRate) {
            case F120:
                fps = 120;
                break;
            case F60:
                fps = 60;
                break;
            default:
                fps = 30;
        }
        setFpsSetting(fps);
    }

    public void setOrientation(PlayOrientation orientation) {
        VIULogger.water(9, "DataCenter", "API-> setOrientation=" + orientation);
        this.orientation = orientation;
        this.playOrientation = orientation;
    }

    public void setQualityLevel(PlayQualityLevel qualityLevel) {
        VIULogger.water(9, "DataCenter", "API-> setQualityLevel=" + qualityLevel);
        this.qualityLevel = qualityLevel;
        // Any level not listed in the switch keeps these 1280 by 720 starting values.
        int resHeight = 720;
        int resWidth = 1280;
        switch (qualityLevel) {
            case P360:
                resHeight = 360;
                resWidth = 640;
                break;
            case P480:
                resHeight = 480;
                // For 480, widthForHeight returns 848 instead of using the 16:9 formula.
                resWidth = widthForHeight(resHeight);
                break;
            case P720:
                resHeight = 720;
                resWidth = 1280;
                break;
            case P1080:
                resHeight = 1080;
                resWidth = 1920;
                break;
            case P1440:
                resHeight = 1440;
                // widthForHeight gives 1440*16/9 = 2560.
                resWidth = widthForHeight(resHeight);
                break;
            case P4K:
                resHeight = 2160;
                resWidth = 3840;
                break;
        }
        setResolution(resWidth, resHeight);
    }

    private int widthForHeight(int height) {
        // 480 is handled on its own because integer division gives 480*16/9 = 853; every other
        // height uses 16:9, truncated.
        if (height == 480) {
            return 848;
        }
        return (height * 16) / 9;
    }

    public void setEnableStreamHdr(boolean enableHdr) {
        VIULogger.water(9, "DataCenter", "API-> setEnableStreamHdr=" + enableHdr);
        this.enableHdr = enableHdr;
        // The players read this mirror.
        this.hdrEnabled = enableHdr;
    }

    public int getBitrate() {
        // A nonzero kbps value wins; otherwise the level is returned, so with bitrateKbps 0 and
        // level 1 the result is 1.
        return bitrateKbps != 0 ? bitrateKbps : bitRateLevel;
    }


    public void setBitRateLevel(int bitRateLevel) {
        VIULogger.water(9, "DataCenter", "API-> setBitRateLevelInt=" + bitRateLevel);
        this.bitRateLevel = bitRateLevel;
    }

    public void setFullScreen(boolean fullScreen) {
        VIULogger.water(9, "DataCenter", "API-> setFullScreen=" + fullScreen);
        this.fullScreen = fullScreen;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setCutoutHeight(int cutoutHeight) {
        VIULogger.water(8, "DataCenter", "API-> setCutoutHeight=" + cutoutHeight);
        this.cutoutHeight = cutoutHeight;
    }

    public void setCallSetOrientation(boolean callSetOrientation) {
        VIULogger.water(9, "DataCenter", "API-> setHasCallSetOrientationI=" + callSetOrientation);
        this.callSetOrientation = callSetOrientation;
    }

    public ConnectStatus getConnectStatus() {
        return connectStatus;
    }

    public void setLatencyMs(int latencyMs) {
        this.latencyMs = latencyMs;
    }

    public void initialize() {
        // Reapplies the current enums so that fpsSetting, maxFps and the resolution fields follow
        // frameRate and qualityLevel before a session starts.
        setFrameRate(frameRate);
        setQualityLevel(qualityLevel);
        startTime = System.currentTimeMillis();

        sdkVersion = "7.1.409.0";
        engineVersion = "3.15.0.164";
        // Each call replaces the key and the seed with new values.
        aesKey = generateAesKey();
        randomSeed = generateRandomSeed();
    }

    public void setFpsSetting(int fpsSetting) {
        VIULogger.water(9, "DataCenter", "API-> setFpsSetting=" + fpsSetting);
        this.fpsSetting = fpsSetting;
        // maxFps is kept equal to fpsSetting for the players.
        this.maxFps = fpsSetting;
    }

    public void setStallCount(int stallCount) {
        this.stallCount = stallCount;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Stages recorded through setConnectStatus, which stores them as given without enforcing any
     * order.
     */
    public enum ConnectStatus {
        launch,
        webrtc_signal_connect,
        webrtc_consult,
        webrtc_p2p_connect,
        ready_first_frame,
        success;
    }

    // ---- stream statistics written by the players and read by views and reports ----

    public int fps = 30;
    public int width;
    public int height;
    public int frameWidth;
    public int frameHeight;
    public int videoWidth;
    public int realWidth;
    public int realHeight;
    public int settingWidth;
    public int settingHeight;
    public int margin;
    /**
     * Written by setVideoBitrate, separately from bitrateKbps and bitRateLevel, which are what
     * getBitrate reads.
     */
    public int bitrate;
    public int audioBitrate;
    public int audioBitrateKbps;
    public int receiveBitrate;
    public int receiveFrameRate;
    public int renderFrameRate;
    public int videoFps;
    public int speed;
    public int loss;
    public int packetLossRate;
    public int audioLossRate;
    public int rtt;
    public int nowRtt;
    public long rttTotal;
    public long totalRtt;
    public int maxLagValue;
    public long pingLostCount;
    public double pingMinTime;
    public double pingMaxTime;
    public int decoderCapabilities;
    public String codecName = "";
    public String decoderType = "";
    public int volume = 100;
    public boolean connectSuccess;
    public boolean orientationLocked;

    public void setFps(int fps) {
        this.fps = fps;
    }

    /** The server's decode frame rate caps the stream's. */
    public void setDecodeFps(int fps) {
        VIULogger.water(9, "DataCenter", "API-> setDecodeFps=" + fps);
        // Writes the same fps field as setFps, but also logs the value.
        this.fps = fps;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.bitrate = videoBitrate;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setConnectSuccess(boolean success) {
        this.connectSuccess = success;
    }

    public void setOrientationLocked(boolean locked) {
        this.orientationLocked = locked;
    }

    /** The device cannot show HDR: HDR is switched off for the stream. */
    public void setHdrSupported(boolean supported) {
        // Only false changes anything, so passing true never turns HDR back on after it has been
        // switched off.
        if (!supported) {
            enableHdr = false;
            hdrEnabled = false;
        }
    }

    /**
     * This and getVideoLevel both return the quality level's ordinal, so they depend on the
     * declaration order of PlayQualityLevel.
     */
    public int getQualityIndex() {
        return qualityLevel.ordinal();
    }

    public int getVideoLevel() {
        return qualityLevel.ordinal();
    }

    public int getDecoderFlags() {
        // 1 while enableHdr is true, otherwise 0.
        return enableHdr ? 1 : 0;
    }

    public String getClientId() {
        // Read from core data on every call rather than taken from a stored copy.
        return DataCenter.getInstance().getCoreData().getClientId();
    }

    public String getDecoderInfo() {
        // Joins the two names with a slash, so "a" and "b" give "a/b", and two empty names give
        // "/".
        return codecName + "/" + decoderType;
    }

    // Mirrors under the names the players read (set by setEnableStreamHdr, setFpsSetting,
    // setOrientation).
    public boolean hdrEnabled = true;
    /**
     * Set alongside fpsSetting by setFpsSetting and resetDefaults.
     */
    public int maxFps = 30;
    /**
     * Written together with orientation by setOrientation; resetDefaults changes neither.
     */
    public PlayOrientation playOrientation = PlayOrientation.LANDSCAPE;
}
