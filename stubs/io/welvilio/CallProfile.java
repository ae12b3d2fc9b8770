// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

/**
 * What one call sends and receives: stats, the data channel, audio and video directions, codecs
 * and sinks.
 */
public class CallProfile {
    public static final int AUDIO_CODEC_TYPE_OPUS = 1;
    public static final int VIDEO_CODEC_TYPE_H264 = 1;
    public static final int VIDEO_CODEC_TYPE_H265 = 2;

    public final boolean statsEnable;
    public final int statsIntervalMs;
    public final boolean dataEnable;
    public final String dataLabel;
    public final boolean audioEnable;
    public final boolean audioSendEnable;
    public final boolean audioRecvEnable;
    public final boolean audioCaptureSupport;
    public final int audioCodecType;
    public final boolean videoEnable;
    public final boolean videoSendEnable;
    public final boolean videoRecvEnable;
    public final boolean videoRecvEncoded;
    public final boolean videoCaptureSupport;
    public final boolean videoPrerendererSmoothing;
    public final int videoCodecType;
    public final VideoSink videoLocalSink;
    public final VideoSink videoRemoteSink;
    public final boolean videoScreencastEnable;
    public final boolean disableEncryption;
    public final boolean mediaSync;

    private CallProfile(Builder builder) {
        statsEnable = builder.statsEnable;
        statsIntervalMs = builder.statsIntervalMs;
        dataEnable = builder.dataEnable;
        dataLabel = builder.dataLabel;
        audioEnable = builder.audioEnable;
        audioSendEnable = builder.audioSendEnable;
        audioRecvEnable = builder.audioRecvEnable;
        audioCaptureSupport = builder.audioCaptureSupport;
        audioCodecType = builder.audioCodecType;
        videoEnable = builder.videoEnable;
        videoSendEnable = builder.videoSendEnable;
        videoRecvEnable = builder.videoRecvEnable;
        videoRecvEncoded = builder.videoRecvEncoded;
        videoCaptureSupport = builder.videoCaptureSupport;
        videoPrerendererSmoothing = builder.videoPrerendererSmoothing;
        videoCodecType = builder.videoCodecType;
        videoLocalSink = builder.videoLocalSink;
        videoRemoteSink = builder.videoRemoteSink;
        videoScreencastEnable = builder.videoScreencastEnable;
        disableEncryption = builder.disableEncryption;
        mediaSync = builder.mediaSync;
    }

    public static class Builder {
        private boolean statsEnable;
        private int statsIntervalMs;
        private boolean dataEnable;
        private String dataLabel;
        private boolean audioEnable;
        private boolean audioSendEnable;
        private boolean audioRecvEnable;
        private boolean audioCaptureSupport;
        private int audioCodecType;
        private boolean videoEnable;
        private boolean videoSendEnable;
        private boolean videoRecvEnable;
        private boolean videoRecvEncoded;
        private boolean videoCaptureSupport;
        private boolean videoPrerendererSmoothing;
        private int videoCodecType;
        private VideoSink videoLocalSink;
        private VideoSink videoRemoteSink;
        private boolean videoScreencastEnable;
        private boolean disableEncryption;
        private boolean mediaSync;

        public Builder setStatsEnable(boolean statsEnable, int statsIntervalMs) {
            this.statsEnable = statsEnable;
            this.statsIntervalMs = statsIntervalMs;
            return this;
        }

        public Builder setDataEnable(boolean dataEnable) {
            this.dataEnable = dataEnable;
            return this;
        }

        public Builder setDataLabel(String dataLabel) {
            this.dataLabel = dataLabel;
            return this;
        }

        public Builder setAudioEnable(boolean audioEnable) {
            this.audioEnable = audioEnable;
            return this;
        }

        public Builder setAudioSendEnable(boolean audioSendEnable) {
            this.audioSendEnable = audioSendEnable;
            return this;
        }

        public Builder setAudioRecvEnable(boolean audioRecvEnable) {
            this.audioRecvEnable = audioRecvEnable;
            return this;
        }

        public Builder setAudioCaptureSupport(boolean audioCaptureSupport) {
            this.audioCaptureSupport = audioCaptureSupport;
            return this;
        }

        public Builder setAudioCodecType(int audioCodecType) {
            this.audioCodecType = audioCodecType;
            return this;
        }

        public Builder setVideoEnable(boolean videoEnable) {
            this.videoEnable = videoEnable;
            return this;
        }

        public Builder setVideoSendEnable(boolean videoSendEnable) {
            this.videoSendEnable = videoSendEnable;
            return this;
        }

        public Builder setVideoRecvEnable(boolean videoRecvEnable) {
            this.videoRecvEnable = videoRecvEnable;
            return this;
        }

        public Builder setVideoRecvEncoded(boolean videoRecvEncoded) {
            this.videoRecvEncoded = videoRecvEncoded;
            return this;
        }

        public Builder setVideoCaptureSupport(boolean videoCaptureSupport) {
            this.videoCaptureSupport = videoCaptureSupport;
            return this;
        }

        public Builder setVideoPrerendererSmoothing(boolean videoPrerendererSmoothing) {
            this.videoPrerendererSmoothing = videoPrerendererSmoothing;
            return this;
        }

        public Builder setVideoCodecType(int videoCodecType) {
            this.videoCodecType = videoCodecType;
            return this;
        }

        public Builder setVideoLocalSink(VideoSink videoLocalSink) {
            this.videoLocalSink = videoLocalSink;
            return this;
        }

        public Builder setVideoRemoteSink(VideoSink videoRemoteSink) {
            this.videoRemoteSink = videoRemoteSink;
            return this;
        }

        public Builder setVideoScreencastEnable(boolean videoScreencastEnable) {
            this.videoScreencastEnable = videoScreencastEnable;
            return this;
        }

        public Builder setDisableEncryption(boolean disableEncryption) {
            this.disableEncryption = disableEncryption;
            return this;
        }

        public Builder setMediaSync(boolean mediaSync) {
            this.mediaSync = mediaSync;
            return this;
        }

        public CallProfile build() {
            return new CallProfile(this);
        }
    }
}
