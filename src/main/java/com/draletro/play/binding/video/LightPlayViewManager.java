/*
 * Process-wide coordinator that ties a game session to the host activity and play view. init must
 * come first, since it creates the event handler and keeps the application context that later
 * calls use. setTargetContainer records or swaps the view and activity, both weakly held.
 * startGame inflates the view, wires input capture, points the player at the stream surface, binds
 * the USB driver service if the session enables it, and starts audio. stopGame unbinds, disables
 * touch and input, unregisters listeners and stops audio. Window flag 128 is added on start and
 * cleared on stop, both on the main thread.
 */
package com.draletro.play.binding.video;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.IBinder;
import android.view.Window;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.RotationManager;
import com.draletro.core.LightPlaySdk;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.binding.audio.AudioController;
import com.draletro.play.binding.input.GamepadManager;
import com.draletro.play.binding.input.capture.InputCaptureFactory;
import com.draletro.play.binding.input.capture.InputCaptureProvider;
import com.draletro.play.binding.input.driver.UsbDriverService;
import com.draletro.play.preferences.PlayPreferences;
import com.draletro.player.PlayerManager;
import com.telderex.micro.tools.AppExecutors;

import java.lang.ref.WeakReference;

public class LightPlayViewManager {
    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static LightPlayViewManager instance;
    private AudioController audioController;
    /**
     * Weak references, so the manager never keeps the view or activity alive; the getters return
     * null once either is collected.
     */
    private WeakReference<LightPlayView> playViewRef;
    private WeakReference<Activity> activityRef;
    private InputCaptureProvider inputCapture;
    private LPEventHandler eventHandler;
    private Context appContext;
    private PlayPreferences preferences;
    /**
     * Set only by the connection callbacks, so stopGame unbinds only after the binding has
     * actually connected.
     */
    private boolean usbServiceBound = false;
    private ServiceConnection usbServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            UsbDriverService.UsbDriverBinder binder = (UsbDriverService.UsbDriverBinder) iBinder;
            binder.setListener(GamepadManager.getInstance());
            usbServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            usbServiceBound = false;
        }
    };

    private LightPlayViewManager() {
    }

    /**
     * Null when no activity is attached or it has been collected.
     */
    private Window currentWindow() {
        if (getActivity() == null) {
            VIULogger.water(6, "LPViewManager", "getActivity is null");
            return null;
        }
        return getActivity().getWindow();
    }

    public static synchronized LightPlayViewManager getInstance() {
        if (instance == null) {
            instance = new LightPlayViewManager();
        }
        return instance;
    }

    /**
     * Re-inflates the current view and moves the player surface to its new stream view, keeping
     * the existing input capture provider. eventHandler is used without a null check, so init must
     * have run.
     */
    public void rebindStreamView() {
        LightPlayView playView = getPlayView();
        if (playView != null) {
            playView.removeLpViews();
            playView.inflate();
            playView.setupEventHandler(eventHandler);
            eventHandler.setInputCaptureProvider(inputCapture);
            VIULogger.water(3, "LPViewManager", "exchangeRenderView StreamView：" + playView.getStreamView());
            PlayerManager.getInstance().setSurfaceView(playView.getStreamView());
        }

    }

    /**
     * Clears both references, so a view set before init is forgotten.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        eventHandler = new LPEventHandler(appContext);

        playViewRef = null;
        activityRef = null;
    }

    public void setTargetContainer(LightPlayView view, Activity context) {
        // A null view detaches rendering and input. Rendering is paused before the surface is
        // removed.
        if (view == null) {
            VIULogger.water(3, "LPViewManager", "setTargetContainer stop pre render");
            PlayerManager.getInstance().pauseRendering();
            PlayerManager.getInstance().setSurfaceView(null);
            inputCapture = null;
            eventHandler.setInputCaptureProvider(null);
        } else {
            // The first view is only recorded. Inflating, event wiring, input capture and the
            // surface are left to startGame.
            if (playViewRef == null) {
                playViewRef = new WeakReference<>(view);
                activityRef = new WeakReference<>(context);
            } else {
                // Passing the same view again does nothing. A different view is inflated and wired
                // as in startGame, and the activity reference is replaced even when context is
                // null.
                if (!(view == getPlayView())) {
                    playViewRef = new WeakReference<>(view);
                    activityRef = new WeakReference<>(context);
                    VIULogger.water(3, "LPViewManager", "setTargetContainer switch render window");
                    view.inflate();
                    view.setupEventHandler(eventHandler);
                    setTouchEnabled(true);
                    // Without an activity, the previous input capture provider stays in place.
                    if (context != null) {
                        inputCapture = InputCaptureFactory.create(getActivity(), eventHandler);
                        eventHandler.setInputCaptureProvider(inputCapture);
                    }
                    PlayerManager.getInstance().setSurfaceView(view.getStreamView());
                }
            }
        }
    }

    public void setTouchEnabled(boolean enabled) {
        LightPlayView playView = getPlayView();
        if (playView == null) return;
        playView.enableTouch(enabled);
    }

    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    public void setHandlerEnabled(boolean enabled) {
        eventHandler.setEnabled(enabled);
    }

    public LightPlayView getPlayView() {
        if (playViewRef != null) {
            return playViewRef.get();
        }
        return null;
    }

    public void setInfoShown(boolean shown) {
        LightPlayView playView = getPlayView();
        if (playView != null) {
            playView.showInfo(shown);
        }
    }

    /**
     * Does nothing without an attached activity, though the listener is registered through the
     * application context. stopGame unregisters it.
     */
    public void registerInputListener() {
        if (getActivity() == null) return;
        VIULogger.water(9, "LPViewManager", "register input device listener");
        ((InputManager) appContext.getSystemService(Context.INPUT_SERVICE)).registerInputDeviceListener(GamepadManager.getInstance(), null);
    }

    /**
     * Loads preferences from the application context, so init must run first.
     */
    public void initInput() {
        // Init input manager
        this.preferences = PlayPreferences.load(appContext);
        GamepadManager.getInstance().init(appContext, this.preferences);
    }

    public boolean isInfoShown() {
        LightPlayView playView = getPlayView();
        if (playView != null) {
            return playView.isInfoShow();
        }
        return false;
    }

    public void onResume() {
        refreshFullScreen();
        PlayerManager.getInstance().refreshView();
    }

    /**
     * Run after setTargetContainer has recorded a view. Without one, rotation, vibration, the
     * window flag, USB binding and audio still start, but nothing is inflated and no surface is
     * set.
     */
    public void startGame() {
        RotationManager.getInstance().start();
        LightPlaySdk.getInstance().setVibrate(DataCenter.getInstance().getNetworkState().vibrate);
        // The window flag changes on the main thread, and the window is looked up only when the
        // task runs.
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (currentWindow() != null) {
                    currentWindow().addFlags(128);
                }
            }
        });

        LightPlayView playView = getPlayView();

        if (playView != null) {
            playView.inflate();
            playView.setupEventHandler(eventHandler);
            // A new capture provider is created on each start; stopGame destroys it.
            inputCapture = InputCaptureFactory.create(getActivity(), eventHandler);
            eventHandler.setInputCaptureProvider(inputCapture);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (currentWindow() != null) {
                currentWindow().setSustainedPerformanceMode(true);
            }
        }
        if (playView != null) {
            VIULogger.water(3, "LPViewManager", "startGame StreamView：" + playView.getStreamView());
            PlayerManager.getInstance().setSurfaceView(playView.getStreamView());
        }
        // BIND_AUTO_CREATE creates the service if it is not running; usbServiceBound becomes true
        // only once the connection callback fires.
        if (DataCenter.getInstance().getAuthSession().usbDriverEnabled) {
            Intent service = new Intent(appContext, UsbDriverService.class);
            appContext.bindService(service, usbServiceConnection, Context.BIND_AUTO_CREATE);
            VIULogger.water(9, "LPViewManager", "start usb driver service");
        }
        // Fetched with the application context and started on every startGame; stopGame stops it.
        audioController = AudioController.getInstance(appContext);
        audioController.start();
    }

    public void stopGame() {
        // Both checks matter: the session flag can be set while the connection never completed.
        if (DataCenter.getInstance().getAuthSession().usbDriverEnabled && usbServiceBound) {
            // Unbind the service
            appContext.unbindService(usbServiceConnection);
            usbServiceBound = false;
            VIULogger.water(9, "LPViewManager", "stop usb driver service");
        }
        VIULogger.water(5, "LPViewManager", "stopGame");
        LightPlayView playView = getPlayView();
        if (playView != null) {
            playView.enableTouch(false);
        }
        VIULogger.water(9, "LPViewManager", "unregister input device listener");
        InputManager inputManager = (InputManager) appContext.getSystemService(Context.INPUT_SERVICE);
        inputManager.unregisterInputDeviceListener(GamepadManager.getInstance());
        TimeoutManager.getInstance().unregister(TimeoutKey.GAME_SESSION);
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (currentWindow() != null) {
                    currentWindow().clearFlags(128);
                }
            }
        });
        // Capture is disabled first, the event handler is then reset if the session asks for it,
        // and only then is the capture destroyed.
        if (inputCapture != null) {
            inputCapture.disableCapture();
        }
        if (DataCenter.getInstance().getAuthSession().resetInputOnStop) {
            eventHandler.reset();
        }
        if (inputCapture != null) {
            inputCapture.destroy();
        }
        if (audioController != null) {
            audioController.stop();
        }
    }

    public void refreshFullScreen() {
        LightPlayView playView = getPlayView();
        if (playView != null) {
            playView.updateFullScreenMode();
        }
    }
}
