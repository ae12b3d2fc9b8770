// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

/**
 * An EGL context holder. The stand-in has no GL: the context is a token that renderers and
 * codec factories share.
 */
public class EglBase {
    public static final int[] CONFIG_PLAIN = new int[0];

    public interface Context {
    }

    private Context context = new Context() {
    };

    private EglBase() {
    }

    public static EglBase create(Context sharedContext, int[] configAttributes) {
        // Ignores both arguments, unlike WebRTC, whose create builds an EGL context on them.
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        context = null;
    }
}
