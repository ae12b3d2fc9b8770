// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio.audio;

import android.content.Context;
import android.media.AudioAttributes;

/**
 * Audio device settings of a call. Playout runs in the native engine, so the module only keeps its
 * settings and the speaker mute state; it has no native pointer (0).
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {

    public enum AudioRecordStartErrorCode {
        AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH
    }

    public enum AudioTrackStartErrorCode {
        AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH
    }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public interface AudioRecordStateCallback {
        void onWebRtcAudioRecordStart();

        void onWebRtcAudioRecordStop();
    }

    public interface AudioTrackStateCallback {
        void onWebRtcAudioTrackStart();

        void onWebRtcAudioTrackStop();
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private boolean useLowLatency;
        private boolean useStereoOutput;
        private AudioAttributes audioAttributes;
        private int streamType;
        private boolean useHardwareAcousticEchoCanceler;
        private boolean useHardwareNoiseSuppressor;
        private AudioRecordErrorCallback audioRecordErrorCallback;
        private AudioTrackErrorCallback audioTrackErrorCallback;
        private AudioRecordStateCallback audioRecordStateCallback;
        private AudioTrackStateCallback audioTrackStateCallback;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setUseLowLatency(boolean value) {
            useLowLatency = value;
            return this;
        }

        public Builder setUseStereoOutput(boolean value) {
            useStereoOutput = value;
            return this;
        }

        public Builder setAudioAttributes(AudioAttributes value) {
            audioAttributes = value;
            return this;
        }

        public Builder setStreamType(int value) {
            streamType = value;
            return this;
        }

        public Builder setUseHardwareAcousticEchoCanceler(boolean value) {
            useHardwareAcousticEchoCanceler = value;
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean value) {
            useHardwareNoiseSuppressor = value;
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback value) {
            audioRecordErrorCallback = value;
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback value) {
            audioTrackErrorCallback = value;
            return this;
        }

        public Builder setAudioRecordStateCallback(AudioRecordStateCallback value) {
            audioRecordStateCallback = value;
            return this;
        }

        public Builder setAudioTrackStateCallback(AudioTrackStateCallback value) {
            audioTrackStateCallback = value;
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            // No recording or playout objects are made here, so none of the stored settings or
            // callbacks is ever used, unlike WebRTC's module.
            return new JavaAudioDeviceModule(this);
        }
    }

    private final Builder settings;
    private volatile boolean speakerMute;

    private JavaAudioDeviceModule(Builder settings) {
        this.settings = settings;
    }

    @Override
    public long getNativeAudioDeviceModulePointer() {
        // Always 0 here; WebRTC's JavaAudioDeviceModule creates its native module on the first
        // call and returns that pointer.
        return 0;
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        // Only stores the flag, which nothing reads; in WebRTC the flag silences the playout
        // track.
        speakerMute = mute;
    }
}
