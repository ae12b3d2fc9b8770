/*
 * Stand-in for the stream's native audio decoder behind com.limelight.lightstream.jni.ViuAudioDecoderJNI
 * (the maker's library is not available). Decodes the audio socket's Opus packets (48 kHz, stereo)
 * with Debian's libopus and hands each decoded packet, 16-bit PCM, back to onAudioSample.
 */
#include <jni.h>
#include <opus/opus.h>

#define SAMPLE_RATE 48000
#define CHANNELS 2
/* 120 ms, the longest Opus packet */
#define MAX_FRAME 5760

static OpusDecoder *decoder;

JNIEXPORT void JNICALL Java_com_limelight_lightstream_jni_ViuAudioDecoderJNI_init(JNIEnv *env, jclass cls) {
    int error;
    if (decoder == NULL) {
        decoder = opus_decoder_create(SAMPLE_RATE, CHANNELS, &error);
    }
}

JNIEXPORT void JNICALL Java_com_limelight_lightstream_jni_ViuAudioDecoderJNI_destroy(JNIEnv *env, jclass cls) {
    if (decoder != NULL) {
        opus_decoder_destroy(decoder);
        decoder = NULL;
    }
}

JNIEXPORT void JNICALL Java_com_limelight_lightstream_jni_ViuAudioDecoderJNI_decode(JNIEnv *env, jclass cls, jbyteArray data) {
    static opus_int16 pcm[MAX_FRAME * CHANNELS];
    if (decoder == NULL || data == NULL) {
        return;
    }
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *packet = (*env)->GetByteArrayElements(env, data, NULL);
    int samples = opus_decode(decoder, (const unsigned char *) packet, length, pcm, MAX_FRAME, 0);
    (*env)->ReleaseByteArrayElements(env, data, packet, JNI_ABORT);
    if (samples <= 0) {
        return;
    }
    jsize bytes = samples * CHANNELS * (jsize) sizeof(opus_int16);
    jbyteArray out = (*env)->NewByteArray(env, bytes);
    (*env)->SetByteArrayRegion(env, out, 0, bytes, (const jbyte *) pcm);
    jmethodID onAudioSample = (*env)->GetStaticMethodID(env, cls, "onAudioSample", "([B)V");
    (*env)->CallStaticVoidMethod(env, cls, onAudioSample, out);
    (*env)->DeleteLocalRef(env, out);
}
