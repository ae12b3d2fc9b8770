package io.welvilio;

/**
 * Provides access to the webrtc class loader.
 */
class WebRtcClassLoader {
    public WebRtcClassLoader() {}

    // Returns the ClassLoader which loaded the webrtc classes, so that they can be looked up
    // from C++ code as well.
    public static Object getClassLoader() {
      // A null here means the bootstrap loader, which cannot serve native class lookups, so fail
      // early.
      Object loader = WebRtcClassLoader.class.getClassLoader();
      if (loader == null) {
        throw new RuntimeException("Failed to get WebRTC class loader.");
      }
      return loader;
    }
}
