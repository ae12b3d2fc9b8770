/*
 * The class's @Config swaps in WindowSurfaceView as the shadow for every SurfaceView, so the
 * engine's stream view gets a holder with a real Surface. The test plays, then calls
 * surfaceCreated on that shadow by hand, since Robolectric never makes a window surface, and waits
 * for the dialog. The minfps preset of 60 sets the frame-rate threshold the stream's samples are
 * held against.
 */
package stubserver.cloud;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draletro.core.api.APIFactory;
import com.game.usdk.plugin.cloudgame.CloudGameActivity;
import com.telderex.micro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The weak-network job from the app's start, against the cloud stand-in: the game's stream view
 * gets its surface as a device window gives it, the first frame renders (status 2095), and a
 * stream at or below the sdk config's weak-network frame rate brings up the unstable-network dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi", shadows = CloudWeakNetJobsTest.WindowSurfaceView.class)
public class CloudWeakNetJobsTest {

    @Rule
    public final CloudGameRun run = new CloudGameRun("sdk.weaknet.minfps=60", "download.auto=false");

    /** A surface view whose holder hands out a valid surface, as a device window's does. */
    @Implements(SurfaceView.class)
    public static class WindowSurfaceView extends ShadowSurfaceView {
        /**
         * There is one holder per shadowed view; its Surface is made once on a new SurfaceTexture
         * and returned on every call.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(false));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        /** The window made the surface: the holder's callbacks hear it. */
        void surfaceCreated() {
            // The callbacks are copied to an array first, so a callback that adds or removes
            // callbacks while handling the event cannot disturb the loop.
            for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                callback.surfaceCreated(holder);
            }
        }
    }

    @Test
    public void aStreamBelowTheWeakNetFrameRateShowsTheUnstableNetworkDialog() throws Exception {
        CloudGameActivity game = run.play();

        // the window makes the stream view's surface: the first frame renders (2095), the samples start
        SurfaceView stream = APIFactory.createILightPlay().getStreamView();
        ((WindowSurfaceView) Shadow.extract(stream)).surfaceCreated();

        // the stream's samples stay at or below the sdk config's frame rate: the network is unstable (2586)
        run.dialogSaying(game.getString(R.string.alert_network_unstable_one));
    }
}
