/*
 * Holds the video, audio and stream-start parameters for one stream. The constructor is private,
 * so instances come from Builder, whose methods write fields either through the public static
 * setters or directly. build returns the very instance the builder has been changing, so a builder
 * call made after build still alters that config. audioSource is the one builder step that derives
 * other fields from its argument, and getAudioConfig falls back to a default channel count.
 */
package com.draletro.core.datacenter;

public class MediaConfig {

    private int height;
    private int width;
    /**
     * Stays at 1024 unless videoBitrate is called on the builder.
     */
    private int videoBitrate = 1024;
    private int audioSource;
    /**
     * Stays at 2 unless profile is called on the builder.
     */
    private int profile = 2;
    private boolean enableAudio;
    private int audioProfile;
    private int frameRate;
    private int audioChannels;
    private boolean enableVideo;


    public int getAudioSource() {
        return audioSource;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public int getHeight() {
        return height;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }


    public int getProfile() {
        return profile;
    }

    /**
     * Each static setter stores the given value in the target config and returns it unchanged, so
     * the call can be used as an expression.
     */
    public static int setFrameRate(MediaConfig mediaConfig, int i) {
        mediaConfig.frameRate = i;
        return i;
    }

    public static boolean setEnableAudio(MediaConfig mediaConfig, boolean z) {
        mediaConfig.enableAudio = z;
        return z;
    }

    public static int setProfile(MediaConfig mediaConfig, int i) {
        mediaConfig.profile = i;
        return i;
    }

    public static boolean setEnableVideo(MediaConfig mediaConfig, boolean z) {
        mediaConfig.enableVideo = z;
        return z;
    }

    public static int setAudioSource(MediaConfig mediaConfig, int i) {
        mediaConfig.audioSource = i;
        return i;
    }

    public static int setVideoBitrate(MediaConfig mediaConfig, int i) {
        mediaConfig.videoBitrate = i;
        return i;
    }

    public static int setHeight(MediaConfig mediaConfig, int i) {
        mediaConfig.height = i;
        return i;
    }

    public static int setWidth(MediaConfig mediaConfig, int i) {
        mediaConfig.width = i;
        return i;
    }

    public static int setAudioChannels(MediaConfig mediaConfig, int i) {
        mediaConfig.audioChannels = i;
        return i;
    }



    public static int setAudioProfile(MediaConfig mediaConfig, int i) {
        mediaConfig.audioProfile = i;
        return i;
    }

    private MediaConfig() {
    }

    public static class Builder {
        /**
         * There is one config per builder. Every call changes it, and build returns it without
         * copying.
         */
        private MediaConfig mediaConfig = new MediaConfig();

        public Builder width(int i) {
            MediaConfig.setWidth(this.mediaConfig, i);
            return this;
        }

        public Builder enableVideo(boolean z) {
            MediaConfig.setEnableVideo(this.mediaConfig, z);
            return this;
        }

        public MediaConfig build() {
            return this.mediaConfig;
        }

        /**
         * Only 0 and 1 are accepted. Source 0 stores audio profile 2 and frame rate 3; source 1
         * stores audio profile 6 and frame rate 252. Any other value throws
         * IllegalArgumentException before any field changes.
         */
        public Builder audioSource(int i) {
            int frameRate;
            if (i == 0) {
                MediaConfig.setAudioProfile(this.mediaConfig, 2);
                frameRate = 3;
            } else if (i == 1) {
                MediaConfig.setAudioProfile(this.mediaConfig, 6);
                frameRate = 252;
            } else {
                throw new IllegalArgumentException("Invalid audio configuration");
            }
            // frameRate is written only here, so a config built without audioSource keeps
            // frameRate 0.
            MediaConfig.setFrameRate(this.mediaConfig, frameRate);
            MediaConfig.setAudioSource(this.mediaConfig, i);
            return this;
        }

        public Builder enableAudio(boolean z) {
            MediaConfig.setEnableAudio(this.mediaConfig, z);
            return this;
        }

        public Builder audioChannels(int i) {
            MediaConfig.setAudioChannels(this.mediaConfig, i);
            return this;
        }

        public Builder height(int i) {
            MediaConfig.setHeight(this.mediaConfig, i);
            return this;
        }

        public Builder videoBitrate(int i) {
            MediaConfig.setVideoBitrate(this.mediaConfig, i);
            return this;
        }

        public Builder profile(int i) {
            MediaConfig.setProfile(this.mediaConfig, i);
            return this;
        }

        /** Largest stream packet; the RTC path calls it the buffer size. */
        public Builder setPacketSize(int i) {
            this.mediaConfig.packetSize = i;
            return this;
        }

        public Builder setBufferSize(int i) {
            // Writes the same field as setPacketSize; whichever of the two is called last wins.
            return setPacketSize(i);
        }

        /** 0 local, 1 remote, 2 decided by the stream. */
        public Builder setStreamMode(int i) {
            this.mediaConfig.streamingRemote = i;
            return this;
        }

        /** Share of the bitrate to use, in percent; the RTC path calls it the quality. */
        public Builder setBitratePercentage(int i) {
            this.mediaConfig.bitratePercentage = i;
            return this;
        }

        public Builder setQuality(int i) {
            // Writes bitratePercentage like setBitratePercentage; whichever of the two is called
            // last wins.
            return setBitratePercentage(i);
        }

        public Builder setHdrFlags(int i) {
            this.mediaConfig.hdrFlags = i;
            return this;
        }

        public Builder setStreamFlags(int i) {
            this.mediaConfig.streamFlags = i;
            return this;
        }

        /** Display refresh rate ×100 (59.94 Hz is 5994). */
        public Builder setRefreshRateX100(int i) {
            this.mediaConfig.refreshRateX100 = i;
            return this;
        }

        public Builder setRefreshRate(int i) {
            // Takes the rate already multiplied by 100, like setRefreshRateX100, so 60 Hz is
            // passed as 6000.
            return setRefreshRateX100(i);
        }

        public Builder setVideoMode(int i) {
            this.mediaConfig.videoMode = i;
            return this;
        }

        public Builder setChannelCount(int i) {
            // Writes audioChannels just as audioChannels() does, so getAudioConfig sees the value.
            return audioChannels(i);
        }
    }

    // Stream-start parameters of the LS (Moonlight-style) connection.
    private int packetSize = 1024;
    /** 0 local, 1 remote, 2 decided by the stream. */
    private int streamingRemote = 2;
    private int colorSpace;
    private int colorRange;
    private int bitratePercentage;
    private int hdrFlags;
    private int streamFlags;
    private int refreshRateX100;
    private int videoMode;

    public int getPacketSize() {
        return packetSize;
    }

    public int getStreamingRemote() {
        return streamingRemote;
    }

    /** Audio layout for the stream start: the channel count (2 when not set). */
    public int getAudioConfig() {
        // Zero or a negative count falls back to 2: audioChannels(6) gives 6, and no call at all
        // gives 2.
        return audioChannels > 0 ? audioChannels : 2;
    }

    /** Audio decoder profile for the audio renderer. */
    public int getAudioParams() {
        // Set only by the builder's audioSource step: 2 for source 0, 6 for source 1, and 0 when
        // that step was never called.
        return audioProfile;
    }

    public int getColorSpace() {
        return colorSpace;
    }

    public int getColorRange() {
        return colorRange;
    }
}
