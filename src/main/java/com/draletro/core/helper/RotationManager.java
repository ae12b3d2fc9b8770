/*
 * Turns screen-rotation events from the control stream into local orientation changes. start
 * registers a listener with ControlStreamer, and stop removes it and clears the rendered flag.
 * Events are ignored until setRendered(true) is called. When an event maps to an orientation
 * different from the one held in DataCenter, the code updates that state, posts a report and
 * resumes the play view. Only when the cloud config asks the SDK to rotate does it also force the
 * activity orientation and call rotateActivity by reflection on Reflector's target.
 */
package com.draletro.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.controlstreamer.ControlEventListener;
import com.draletro.core.controlstreamer.ControlStreamer;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.reflect.Reflector;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.binding.video.LightPlayViewManager;

public class RotationManager {

    private static RotationManager instance;
    /**
     * Gate for rotation events: until this is true, each event is logged and dropped, so no
     * orientation change happens before rendering starts.
     */
    private boolean rendered = false;

    private RotationManager() {
        Context context = DataCenter.getInstance().getAuthSession().context;
    }

    public static synchronized RotationManager getInstance() {
        if (instance == null) {
            instance = new RotationManager();
        }
        return instance;
    }

    private ControlEventListener rotationListener = new ControlEventListener() {
        @Override
        public void onScreenRotate(int direction) {
            VIULogger.water(9, "RotationManager", "Rotate: " + direction + ", bRendered: " + rendered);

            if (!rendered) {
                return;
            }

            PlayOrientation orientation = null;
            // Directions 0 and 2 map to landscape and 1 and 3 to portrait; for example, direction
            // 3 gives PORTRAIT.
            switch (direction) {
                case 0:
                case 2:
                    orientation = PlayOrientation.LANDSCAPE;
                    break;
                case 1:
                case 3:
                    orientation = PlayOrientation.PORTRAIT;
                    break;
            }

            // Acts only on a change, so a repeated event with the same direction sends no second
            // report and no second rotation.
            if (orientation != DataCenter.getInstance().getOrientationState().orientation) {
                DataCenter.getInstance().getOrientationState().orientation = orientation;
                // Encodes landscape as 0 and portrait as 1, the same encoding startRotateActivity
                // expects.
                int appDir = orientation == PlayOrientation.LANDSCAPE ? 0 : 1;
                ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_STREAM_CHANGE_ROTATE,
                        "Rotation发生改变: " + direction, appDir, 0, "", 0L);

                DataCenter.getInstance().getOrientationState().setOrientation(orientation);
                LightPlayViewManager.getInstance().onResume();

                // The null check on findAddress comes first so that isNeedSdkRotate is never
                // called on a missing config.
                if (CloudConfigCenter.getInstance().findAddress() != null && CloudConfigCenter.getInstance().findAddress().isNeedSdkRotate()) {
                    startRotateActivity(appDir);

                    // The reflective rotateActivity call is made only when Reflector has a target
                    // object; otherwise only the requested orientation changes.
                    Object activity = Reflector.getInstance().getTarget();
                    if (activity != null) {
                        Reflector.getInstance().invoke(new Reflector.ReflectCall(activity, "rotateActivity"));
                    }
                } else {
                    VIULogger.water(9, "RotationManager", "sdk no need to handle rotate");
                }
            }
        }
    };

    public void start() {
        ControlStreamer.getInstance().addListener(rotationListener);
    }

    public void stop() {
        ControlStreamer.getInstance().removeListener(rotationListener);
        // Clearing the flag means that after a later start, events are dropped again until
        // setRendered(true) is called.
        rendered = false;
    }

    /**
     * A rotation of 0 requests landscape, and any other value requests portrait.
     */
    public void startRotateActivity(int rotation) {
        VIULogger.water(9, "RotationManager", "start rotate activity to "
                + (rotation == 0 ? "LANDSCAPE" : "PORTRAIT"));
        Activity activity = LightPlayViewManager.getInstance().getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(rotation == 0
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Without an activity the request is only logged, and no orientation is applied.
            VIULogger.water(6, "RotationManager", "activity null exception");
        }
    }

    public void setRendered(boolean rendered) {
        this.rendered = rendered;
        VIULogger.water(3, "RotationManager", "setRendered: " + this.rendered);
    }
}
