/*
 * Manages native router instances and the endpoints each one holds, on top of a shared native
 * dependency set that must be created first. initDependencies builds the static threadChecker and
 * passes the configured factories to native code. Routers constructed after that get a native
 * handle and are recorded in routers. Endpoints are created, cached and deleted per router by id.
 * dispose tears a router down and unregisters it. releaseDependencies frees the shared native
 * state only once no router is left registered, after which initDependencies can run again.
 */
package io.welvilio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import io.welvilio.audio.AudioDeviceModule;
import io.welvilio.audio.JavaAudioDeviceModule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WelviLio {
  private static String TAG = "WelviLio";

  /**
   * Collects the inputs for initDependencies. The audio encoder and decoder factory-factories
   * start as the builtin ones; every other field stays null unless set, and null optional
   * factories reach native code as 0.
   */
  public static class Dependencies {
    private Context context;
    private AudioDeviceModule audioDeviceModule;
    private AudioEncoderFactoryFactory audioEncoderFactoryFactory = new BuiltinAudioEncoderFactoryFactory();
    private AudioDecoderFactoryFactory audioDecoderFactoryFactory = new BuiltinAudioDecoderFactoryFactory();
    private VideoEncoderFactory videoEncoderFactory;
    private VideoDecoderFactory videoDecoderFactory;
    private AudioProcessingFactory audioProcessingFactory;
    private FecControllerFactoryFactoryInterface fecControllerFactoryFactory;
    private NetworkControllerFactoryFactory networkControllerFactoryFactory;
    private NetworkStatePredictorFactoryFactory networkStatePredictorFactoryFactory;
    private NetEqFactoryFactory neteqFactoryFactory;

    /**
     * Private, so callers obtain an instance through getDependencies.
     */
    private Dependencies() {}

    public VideoEncoderFactory videoEncoderFactory() {
      return videoEncoderFactory;
    }

    public VideoDecoderFactory videoDecoderFactory() {
      return videoDecoderFactory;
    }

    /**
     * Each setter returns this so calls can be chained.
     */
    public Dependencies setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
      this.videoEncoderFactory = videoEncoderFactory;
      return this;
    }

    public Dependencies setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
      this.videoDecoderFactory = videoDecoderFactory;
      return this;
    }

    public Dependencies setContext(Context context) {
      this.context = context;
      return this;
    }

    /**
     * Null is rejected with a NullPointerException, whereas the audio codec setters throw
     * IllegalArgumentException; leaving it unset makes initDependencies pass 0 instead.
     */
    public Dependencies setAudioProcessingFactory(AudioProcessingFactory audioProcessingFactory) {
      if (audioProcessingFactory == null) {
        throw new NullPointerException(
            "RouterEngine builder does not accept a null AudioProcessingFactory.");
      }
      this.audioProcessingFactory = audioProcessingFactory;
      return this;
    }

    /**
     * If left null, initDependencies fills in a voice-call device built from the context set here.
     */
    public Dependencies setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
      this.audioDeviceModule = audioDeviceModule;
      return this;
    }

    /**
     * Sets a AudioEncoderFactoryFactory which allows the user to generate a native
     * AudioEncoderFactory and inject it into the builder. This is an optional configuration for the
     * builder, BuiltinAudioEncoderFactoryFactory will be used if no AudioEncoderFactoryFactory is
     * set.
     */
    public Dependencies setAudioEncoderFactoryFactory(
        AudioEncoderFactoryFactory audioEncoderFactoryFactory) {
      // Rejecting null keeps the builtin default in place, since initDependencies calls
      // createNativeAudioEncoderFactory on this field without a null check.
      if (audioEncoderFactoryFactory == null) {
        throw new IllegalArgumentException(
            "Builder does not accept a null AudioEncoderFactoryFactory.");
      }
      this.audioEncoderFactoryFactory = audioEncoderFactoryFactory;
      return this;
    }

    /**
     * Sets a AudioDecoderFactoryFactory which allows the user to generate a native
     * AudioDecoderFactory and inject it into the builder. This is an optional configuration for the
     * builder, BuiltinAudioDecoderFactoryFactory will be used if no AudioDecoderFactoryFactory is
     * set.
     */
    public Dependencies setAudioDecoderFactoryFactory(
        AudioDecoderFactoryFactory audioDecoderFactoryFactory) {
      if (audioDecoderFactoryFactory == null) {
        throw new IllegalArgumentException(
            "Builder does not accept a null AudioDecoderFactoryFactory.");
      }
      this.audioDecoderFactoryFactory = audioDecoderFactoryFactory;
      return this;
    }

    /**
     * May stay null; initDependencies then passes 0 for the FEC controller factory.
     */
    public Dependencies setFecControllerFactoryFactoryInterface(FecControllerFactoryFactoryInterface factoryFactory) {
      fecControllerFactoryFactory = factoryFactory;
      return this;
    }

    /**
     * Sets a NetworkControllerFactoryFactory which allows the user to
     * inject an externally created NetworkControllerFactoryFactory.
     */
    public Dependencies setNetworkControllerFactoryFactory(NetworkControllerFactoryFactory networkControllerFactoryFactory) {
      this.networkControllerFactoryFactory = networkControllerFactoryFactory;
      return this;
    }

    /**
     * Sets a NetworkStatePredictorFactoryFactory.
     */
    public Dependencies setNetworkStatePredictorFactoryFactory(NetworkStatePredictorFactoryFactory factoryFactory) {
      this.networkStatePredictorFactoryFactory = factoryFactory;
      return this;
    }

    /**
     * Sets a NetEqFactoryFactory.
     */
    public Dependencies setNetEqFactoryFactory(NetEqFactoryFactory factoryFactory) {
      this.neteqFactoryFactory = factoryFactory;
      return this;
    }

    /**
     * Acts on Logging at call time rather than being stored, so it takes effect even if this
     * Dependencies is never passed to initDependencies.
     */
    public Dependencies enableLoggingSeverity(Logging.Severity level) {
      Logging.enableLogToDebugOutput(level);
      return this;
    }

    public Dependencies enableLogThreads() {
      Logging.enableLogThreads();
      return this;
    }

    public Dependencies enableLogTimeStamps() {
      Logging.enableLogTimeStamps();
      return this;
    }
  }

  /**
   * Per-router cache of endpoints by id. ConcurrentHashMap throws NullPointerException for a null
   * key or value, so a null endpointId fails on the first lookup.
   */
  private Map<String, Endpoint> endpointMap = new ConcurrentHashMap<>();
  /**
   * Native router handle; stays 0 when the router is constructed before initDependencies.
   */
  private long nativeWelviLioImpl;
  private static Dependencies dependencies;
  /**
   * Routers constructed but not yet disposed; releaseDependencies does nothing while this set is
   * non-empty.
   */
  private static HashSet<WelviLio> routers = new HashSet<>();

  /**
   * Shared by all routers; null means dependencies are not initialised, and every instance method
   * then returns early or returns null.
   */
  public static ThreadUtils.ThreadChecker threadChecker;

  // Delegate for handling errors on the audio recordings of microphones which record audio.
  public static JavaAudioDeviceModule.AudioRecordErrorCallback
      audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
        // Each error callback only logs to logcat and does not stop or restart recording.
        @Override
        public void onWebRtcAudioRecordError(String errorMessage) {
          Log.e(TAG, "onWebRtcAudioRecordError: " + errorMessage);
        }

        @Override
        public void onWebRtcAudioRecordInitError(String errorMessage) {
          Log.e(TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
        }

        @Override
        public void onWebRtcAudioRecordStartError(
            JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
          Log.e(TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
        }
  };

  /* Delegate for handling errors on the audio playouts of speakers which play audio.
    */
  public static JavaAudioDeviceModule.AudioTrackErrorCallback
      audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
        // Playout errors are likewise only logged, with the start error code prefixed to the
        // message.
        @Override
        public void onWebRtcAudioTrackError(String errorMessage) {
          Log.e(TAG, "onWebRtcAudioTrackError: " + errorMessage);
        }

        @Override
        public void onWebRtcAudioTrackInitError(String errorMessage) {
          Log.e(TAG, "onWebRtcAudioTrackInitError: " + errorMessage);
        }

        @Override
        public void onWebRtcAudioTrackStartError(
            JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
          Log.e(TAG, "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
        }
  };

  /* ADM state callbacks */
  public static JavaAudioDeviceModule.AudioRecordStateCallback
      audioRecordStateCallback = new JavaAudioDeviceModule.AudioRecordStateCallback() {
        // State callbacks log start and stop at info level and carry no other effect.
        @Override
        public void onWebRtcAudioRecordStart() {
          Log.i(TAG, "Audio recording starts");
        }

        @Override
        public void onWebRtcAudioRecordStop() {
          Log.i(TAG, "Audio recording stops");
        }
  };

  public static JavaAudioDeviceModule.AudioTrackStateCallback
      audioTrackStateCallback = new JavaAudioDeviceModule.AudioTrackStateCallback() {
        @Override
        public void onWebRtcAudioTrackStart() {
          Log.i(TAG, "Audio playout starts");
        }

        @Override
        public void onWebRtcAudioTrackStop() {
          Log.i(TAG, "Audio playout stops");
        }
  };

  /**
   * Constructing before initDependencies leaves nativeWelviLioImpl at 0 and the router
   * unregistered, so it will not block releaseDependencies.
   */
  public WelviLio() {
    if (threadChecker == null) {
      return;
    }
    threadChecker.checkIsOnValidThread();

    // The native object is created before registration, so a router appears in routers only once
    // it has a handle.
    nativeWelviLioImpl = nativeCreate();
    routers.add(this);
  }

  /**
   * Returns null when dependencies are not initialised.
   */
  public Endpoint newEndpoint(String endpointId, EndpointObserver endpointObserver) {
    if (threadChecker == null) {
      return null;
    }
    threadChecker.checkIsOnValidThread();

    // A duplicate id reuses the cached endpoint, so nativeNewEndpoit runs once per id until
    // deleteEndpoint removes it; for example, two calls with "a" return the same object.
    if (!endpointMap.containsKey(endpointId)) {
      Endpoint endpoint = nativeNewEndpoit(nativeWelviLioImpl, endpointId, endpointObserver);
      endpointMap.put(endpointId, endpoint);
    }
    return endpointMap.get(endpointId);
  }

  /**
   * An unknown id returns without any native call.
   */
  public void deleteEndpoint(String endpointId) {
    if (threadChecker == null) {
      return;
    }
    threadChecker.checkIsOnValidThread();

    if (!endpointMap.containsKey(endpointId)) {
      return;
    }

    // Removing from the map first and hanging up before the native delete means getEndpoint stops
    // returning it before native teardown starts.
    Endpoint endpoint = endpointMap.remove(endpointId);
    if (endpoint != null) {
      endpoint.hangup();
    }
    nativeDeleteEndpoit(nativeWelviLioImpl, endpointId);
  }

  /**
   * Media profile: low-latency stereo output on the music stream, with hardware echo cancelling
   * and noise suppression turned off.
   */
  public static AudioDeviceModule createMediaStreamAudioDevice(Context appContext) {
      AudioAttributes audioAttributes = null;
      // AudioAttributes exist only from API 21, so on older devices null is passed and the stream
      // type alone applies.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        audioAttributes = new AudioAttributes.Builder()
                      .setUsage(AudioAttributes.USAGE_MEDIA)
                      .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                      .setFlags(AudioAttributes.FLAG_LOW_LATENCY)
                      .build();
      }

      return JavaAudioDeviceModule.builder(appContext)
        .setUseLowLatency(true)
        .setUseStereoOutput(true)
        .setAudioAttributes(audioAttributes)
        .setStreamType(AudioManager.STREAM_MUSIC)
        .setUseHardwareAcousticEchoCanceler(false)
        .setUseHardwareNoiseSuppressor(false)
        .setAudioRecordErrorCallback(audioRecordErrorCallback)
        .setAudioTrackErrorCallback(audioTrackErrorCallback)
        .setAudioRecordStateCallback(audioRecordStateCallback)
        .setAudioTrackStateCallback(audioTrackStateCallback)
        .createAudioDeviceModule();
  }

  /**
   * Voice-call profile, also used by initDependencies when no audio device module was set.
   */
  public static AudioDeviceModule createVoiceCallAudioDevice(Context appContext) {
    return JavaAudioDeviceModule.builder(appContext)
            .setUseLowLatency(true)
            .setStreamType(AudioManager.STREAM_VOICE_CALL)
            .setUseHardwareAcousticEchoCanceler(false)
            .setUseHardwareNoiseSuppressor(false)
            .setAudioRecordErrorCallback(audioRecordErrorCallback)
            .setAudioTrackErrorCallback(audioTrackErrorCallback)
            .setAudioRecordStateCallback(audioRecordStateCallback)
            .setAudioTrackStateCallback(audioTrackStateCallback)
            .createAudioDeviceModule();
  }

  /**
   * Never creates an endpoint; returns null for an unknown id or before initialisation.
   */
  public Endpoint getEndpoint(String endpointId) {
    if (threadChecker == null) {
      return null;
    }
    threadChecker.checkIsOnValidThread();

    if (endpointMap.isEmpty() || !endpointMap.containsKey(endpointId)) {
      return null;
    }
    return endpointMap.get(endpointId);
  }

  /**
   * A second call while dependencies are live is ignored, so its settings have no effect. The
   * caller's Dependencies is modified when a default audio device is filled in.
   */
  public static void initDependencies(Dependencies inDeps) {
    if (threadChecker != null) {
      return;
    }
    // The checker is detached and then checked straight away on the calling thread; later checks
    // in the other methods use this same checker.
    threadChecker = new ThreadUtils.ThreadChecker();
    threadChecker.detachThread();
    threadChecker.checkIsOnValidThread();

    if (inDeps.audioDeviceModule == null) {
      inDeps.audioDeviceModule = createVoiceCallAudioDevice(inDeps.context);
    }
    // ContextUtils is initialised before native creation, and the context must be non-null for the
    // default audio device as well.
    ContextUtils.initialize(inDeps.context);
    nativeCreateDependencies(inDeps.context,
      inDeps.audioDeviceModule.getNativeAudioDeviceModulePointer(),
      inDeps.audioEncoderFactoryFactory.createNativeAudioEncoderFactory(),
      inDeps.audioDecoderFactoryFactory.createNativeAudioDecoderFactory(),
      inDeps.videoEncoderFactory,
      inDeps.videoDecoderFactory,
      inDeps.audioProcessingFactory == null ? 0 : inDeps.audioProcessingFactory.createNative(),
      inDeps.fecControllerFactoryFactory == null ? 0 : inDeps.fecControllerFactoryFactory.createNative(),
      inDeps.networkControllerFactoryFactory == null ? 0 : inDeps.networkControllerFactoryFactory.createNativeNetworkControllerFactory(),
      inDeps.networkStatePredictorFactoryFactory == null ? 0 : inDeps.networkStatePredictorFactoryFactory.createNativeNetworkStatePredictorFactory(),
      inDeps.neteqFactoryFactory == null ? 0 : inDeps.neteqFactoryFactory.createNativeNetEqFactory());
  }

  private void deleteEndpoints() {
    if (threadChecker == null) {
      return;
    }
    threadChecker.checkIsOnValidThread();

    // ConcurrentHashMap iterators tolerate removal during iteration, so entries can be removed
    // from the map inside this loop.
    Iterator<Map.Entry<String, Endpoint>> iterator = endpointMap.entrySet().iterator();
    while (iterator.hasNext()) {
      String endpointId = iterator.next().getKey();
      Endpoint endpoint = endpointMap.remove(endpointId);
      if (endpoint != null) {
        endpoint.hangup();
      }
      nativeDeleteEndpoit(nativeWelviLioImpl, endpoint.getId());
    }
  }

  /**
   * Endpoints are removed before the native router is destroyed, and the router is unregistered
   * last so releaseDependencies can proceed once every router is disposed.
   */
  public void dispose() {
    if (threadChecker == null) {
      return;
    }
    threadChecker.checkIsOnValidThread();

    deleteEndpoints();
    nativeDestroy(nativeWelviLioImpl);
    routers.remove(this);
  }

  /**
   * Returns the static dependencies when present; otherwise a new empty builder with the builtin
   * audio codec defaults.
   */
  public static Dependencies getDependencies() {
    if (dependencies == null) {
      return new Dependencies();
    }
    return dependencies;
  }

  /**
   * Example: with two routers live, disposing one leaves this a no-op; after the second is
   * disposed it frees native state.
   */
  public static void releaseDependencies() {
    if (threadChecker == null) {
      return;
    }
    threadChecker.checkIsOnValidThread();

    if (!routers.isEmpty()) {
      return;
    }

    nativeDestroyDependencies();
    // Clearing threadChecker returns the class to its uninitialised state, allowing
    // initDependencies to run again.
    threadChecker.detachThread();
    threadChecker = null;
    dependencies = null;
  }

  /**
   * Optional factory arguments arrive as 0 when they were not configured.
   */
  private static native void nativeCreateDependencies(Context context,
      long nativeAudioDeviceModule,
      long nativeAudioEncoderFactory,
      long nativeAudioDecoderFactory,
      VideoEncoderFactory encoderFactory,
      VideoDecoderFactory decoderFactory,
      long nativeAudioProcessor, long nativeFecControllerFactory,
      long networkControllerFactory, long nativeNetworkStatePredictorFactory,
      long neteqFactoryFactory);
  private static native void nativeDestroyDependencies();

  /**
   * Returns the handle stored in nativeWelviLioImpl and passed to every later native call for that
   * router.
   */
  private static native long nativeCreate();

  private static native Endpoint nativeNewEndpoit(long nativeWelviLioImpl, String peerId, EndpointObserver observer);

  private static native void nativeDeleteEndpoit(long nativeWelviLioImpl, String peerId);

  private static native void nativeDestroy(long nativeWelviLioImpl);

  static {
    // The native library is loaded here only when VRtcContext.onLoadWelvilio() returns false.
    if (!VRtcContext.onLoadWelvilio()) {
      System.loadLibrary("xrtc_router");
    }
  }
}
