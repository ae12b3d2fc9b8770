// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio.audio;

/**
 * Audio output of a call.
 */
public interface AudioDeviceModule {
    /**
     * The native module; 0 when there is none.
     */
    long getNativeAudioDeviceModulePointer();

    void setSpeakerMute(boolean mute);
}
