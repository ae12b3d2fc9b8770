/*
 * Registry that passes play events on to the application. Each event kind has its own listener
 * list, except stream data, channel and file transfer, which each hold a single listener. The add
 * methods skip a listener that is already in the list, and only cloud-task listeners can be
 * removed. Some dispatch methods post one runnable per listener to the main thread through
 * AppExecutors; the others call each listener directly on the dispatching thread. The singleton is
 * created lazily, and releaseInstance drops it, so the next getInstance returns a fresh, empty
 * registry.
 */
package com.draletro.core.helper;

import android.os.Bundle;

import com.draletro.core.api.NetStatusInfo;
import com.draletro.core.common.log.VIULogger;
import com.draletro.play.api.ActionType;
import com.draletro.play.api.BEForwardListener;
import com.draletro.play.api.FileTransferAction;
import com.draletro.play.api.OnCatonListener;
import com.draletro.play.api.OnChannelListener;
import com.draletro.play.api.OnCloudTaskListener;
import com.draletro.play.api.OnFrameInfoListener;
import com.draletro.play.api.OnFrameRenderedListener;
import com.draletro.play.api.OnGameDataListener;
import com.draletro.play.api.OnGamePadDataListener;
import com.draletro.play.api.OnPermissionListener;
import com.draletro.play.api.OnPlayErrorListener;
import com.draletro.play.api.OnPlayNetStatusListener;
import com.draletro.play.api.OnPlayPreparedListener;
import com.draletro.play.api.OnPlayReleasedListener;
import com.draletro.play.api.OnPlayStatusExListener;
import com.draletro.play.api.OnPlayStatusListener;
import com.draletro.play.api.OnPlayStreamDataListener;
import com.draletro.play.api.OnPlayStreamParamsListener;
import com.draletro.play.api.OnStatsReportListener;
import com.draletro.play.api.OnVibrateDataListener;
import com.draletro.play.api.OnWebAddressCallBack;
import com.draletro.play.api.PermissionRequest;
import com.telderex.micro.tools.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public class APPListenerHelper {
    /**
     * getInstance and releaseInstance lock the class, but the listener lists have no locking of
     * their own.
     */
    public static APPListenerHelper mInstance;
    public static String TAG = "APPListenerHelper";
    private FileTransferAction mFileTransferAction;
    private OnChannelListener mOnChannelListener;
    private OnPlayStreamDataListener mOnPlayStreamDataListener;
    /**
     * Every list except mOnCloudTaskListeners only grows, so a registered listener stays
     * referenced until the whole instance is released.
     */
    private List<OnPlayStatusListener> mOnPlayStatusListener = new ArrayList();
    private List<OnPlayPreparedListener> mOnPlayPreparedListener = new ArrayList();
    private List<OnPlayNetStatusListener> mOnPlayNetStatusListener = new ArrayList();
    private List<OnPlayErrorListener> mOnPlayErrorListener = new ArrayList();
    private List<OnPlayReleasedListener> mOnPlayReleasedListener = new ArrayList();
    private List<OnPlayStreamParamsListener> mOnStreamParamsListeners = new ArrayList();
    private List<OnWebAddressCallBack> mOnWebAddressCallBacks = new ArrayList();
    private List<OnGameDataListener> mGameDataListeners = new ArrayList();
    private List<OnPlayStatusExListener> onPlayStatusExListeners = new ArrayList();
    private List<OnStatsReportListener> mOnStatsReportListeners = new ArrayList();
    private List<OnGamePadDataListener> mOnGamePadDataListeners = new ArrayList();
    private List<OnVibrateDataListener> mOnVibrateDataListeners = new ArrayList();
    private List<OnFrameInfoListener> mOnFrameInfoListeners = new ArrayList();
    private List<OnCatonListener> mOnCatonListeners = new ArrayList();
    private List<OnFrameRenderedListener> mFrameRenderListeners = new ArrayList();
    private List<OnCloudTaskListener> mOnCloudTaskListeners = new ArrayList();
    private List<BEForwardListener> mOnBEForwardListeners = new ArrayList();
    private List<OnPermissionListener> mOnPermissionListeners = new ArrayList();

    /**
     * Each call replaces the previous listener. Passing null clears it, and getStreamDataListener
     * then returns null.
     */
    public void setOnStreamDataListener(OnPlayStreamDataListener listener) {
        this.mOnPlayStreamDataListener = listener;
    }

    /**
     * While this is null, dispatchFileTransferAction returns false.
     */
    public void setFileTransferAction(FileTransferAction listener) {
        this.mFileTransferAction = listener;
    }

    public void setOnChannelListener(OnChannelListener onChannelListener) {
        this.mOnChannelListener = onChannelListener;
    }

    /**
     * Because creation happens under the class lock, concurrent first calls get the same instance.
     */
    public static synchronized APPListenerHelper getInstance() {
        if (mInstance == null) {
            VIULogger.water(3, TAG, "API-> createInstance");
            mInstance = new APPListenerHelper();
        }
        return mInstance;
    }

    /**
     * Listeners registered on the old instance are not carried over, and code that still holds the
     * old reference keeps dispatching into it.
     */
    public static synchronized void releaseInstance() {
        if (mInstance != null) {
            VIULogger.water(3, TAG, "API-> releaseInstance");
            mInstance = null;
        }
    }

    /**
     * contains compares with equals, so adding an equal listener twice keeps one entry, which is
     * notified once per dispatch; every add method below follows this pattern.
     */
    public void addOnPlayStatusListener(OnPlayStatusListener listener) {
        if (!this.mOnPlayStatusListener.contains(listener)) {
            this.mOnPlayStatusListener.add(listener);
        }
    }

    public void addOnPlayPreparedListener(OnPlayPreparedListener listener) {
        if (!this.mOnPlayPreparedListener.contains(listener)) {
            this.mOnPlayPreparedListener.add(listener);
        }
    }

    public void addOnPlayNetStatusListener(OnPlayNetStatusListener listener) {
        if (!this.mOnPlayNetStatusListener.contains(listener)) {
            this.mOnPlayNetStatusListener.add(listener);
        }
    }

    public void addOnPlayErrorListener(OnPlayErrorListener listener) {
        if (!this.mOnPlayErrorListener.contains(listener)) {
            this.mOnPlayErrorListener.add(listener);
        }
    }

    public void addOnPlayReleasedListener(OnPlayReleasedListener listener) {
        if (!this.mOnPlayReleasedListener.contains(listener)) {
            this.mOnPlayReleasedListener.add(listener);
        }
    }

    public void addOnPlayStreamParamsListener(OnPlayStreamParamsListener listener) {
        if (!this.mOnStreamParamsListeners.contains(listener)) {
            this.mOnStreamParamsListeners.add(listener);
        }
    }

    public void addOnWebAddressListener(OnWebAddressCallBack listener) {
        if (!this.mOnWebAddressCallBacks.contains(listener)) {
            this.mOnWebAddressCallBacks.add(listener);
        }
    }

    public void addOnGameDataListener(OnGameDataListener listener) {
        if (!this.mGameDataListeners.contains(listener)) {
            this.mGameDataListeners.add(listener);
        }
    }

    public void addOnPlayStatusExListener(OnPlayStatusExListener listener) {
        if (!this.onPlayStatusExListeners.contains(listener)) {
            this.onPlayStatusExListeners.add(listener);
        }
    }

    public void addOnStatsReportListener(OnStatsReportListener listener) {
        if (!this.mOnStatsReportListeners.contains(listener)) {
            this.mOnStatsReportListeners.add(listener);
        }
    }

    public void addOnGamePadDataListener(OnGamePadDataListener listener) {
        if (!this.mOnGamePadDataListeners.contains(listener)) {
            this.mOnGamePadDataListeners.add(listener);
        }
    }

    public void addOnVibrateListener(OnVibrateDataListener listener) {
        if (!this.mOnVibrateDataListeners.contains(listener)) {
            this.mOnVibrateDataListeners.add(listener);
        }
    }

    public void addOnOnFrameInfoListener(OnFrameInfoListener listener) {
        if (!this.mOnFrameInfoListeners.contains(listener)) {
            this.mOnFrameInfoListeners.add(listener);
        }
    }

    public void addOnOnCatonListener(OnCatonListener listener) {
        if (!this.mOnCatonListeners.contains(listener)) {
            this.mOnCatonListeners.add(listener);
        }
    }

    public void addOnFrameRenderedListener(OnFrameRenderedListener listener) {
        if (!this.mFrameRenderListeners.contains(listener)) {
            this.mFrameRenderListeners.add(listener);
        }
    }

    public void addOnPermissionListener(OnPermissionListener listener) {
        if (!this.mOnPermissionListeners.contains(listener)) {
            this.mOnPermissionListeners.add(listener);
        }
    }

    public void addOnCloudTaskListener(OnCloudTaskListener listener) {
        if (!this.mOnCloudTaskListeners.contains(listener)) {
            this.mOnCloudTaskListeners.add(listener);
        }
    }

    /**
     * The only removal method; removing a listener that is not in the list leaves the list
     * unchanged.
     */
    public void removeOnCloudTaskListener(OnCloudTaskListener listener) {
        this.mOnCloudTaskListeners.remove(listener);
    }

    public void addOnBEForwardListener(BEForwardListener listener) {
        if (!this.mOnBEForwardListeners.contains(listener)) {
            this.mOnBEForwardListeners.add(listener);
        }
    }

    /**
     * Runs each listener on the caller's thread in registration order, and a listener that throws
     * stops the ones after it. The for-each loop uses the list's fail-fast iterator, so adding to
     * this list from inside the callback throws ConcurrentModificationException.
     */
    public void dispatchOnCatonListener(final long duration) {
        for (final OnCatonListener listener : this.mOnCatonListeners) {
            listener.onCaton(duration);
        }
    }

    public void dispatchOnFrameInfoListener(final long duration, final String content) {
        for (final OnFrameInfoListener listener : this.mOnFrameInfoListeners) {
            listener.onFrameMsInfo(duration, content);
        }
    }

    /**
     * Synchronous; the log line is written once per listener, so nothing is logged when no
     * listener is registered.
     */
    public void dispatchOnVibrateDataListener(final String info) {
        for (final OnVibrateDataListener listener : this.mOnVibrateDataListeners) {
            VIULogger.water(3, TAG, "dispatchOnPlayErrorListener" + String.format(",msg:%s", info));
            listener.onVibrateData(info);
        }
    }

    /**
     * Synchronous, like the caton and frame-info dispatchers.
     */
    public void dispatchOnGamePadDataListener(final String data) {
        for (final OnGamePadDataListener listener : this.mOnGamePadDataListeners) {
            listener.onGamePadData(data);
        }
    }

    public void dispatchStatsReport(final String info) {
        for (final OnStatsReportListener listener : this.mOnStatsReportListeners) {
            listener.onStatsReport(info);
        }
    }

    /**
     * Every listener receives the same byte array, so a change one listener makes to it is seen by
     * the next.
     */
    public void dispatchGameDataListener(final byte[] data) {
        for (final OnGameDataListener listener : this.mGameDataListeners) {
            listener.onGameData(data);
        }
    }

    /**
     * Synchronous; each listener gets both times unchanged.
     */
    public void dispatchFrameRendered(final long frameTime, final long renderTime) {
        for (final OnFrameRenderedListener listener : this.mFrameRenderListeners) {
            listener.onFrameRendered(frameTime, renderTime);
        }
    }

    /**
     * This three-value overload serves OnPlayStatusExListener, and the five-value one below serves
     * OnPlayStatusListener. The loop only posts runnables, so it finishes before any listener
     * runs, and a listener that throws does not stop the others from being posted.
     */
    public void dispatchOnPlayStatusListener(final int ltReadStatus, final int ltReadType, final String packageName) {
        for (final OnPlayStatusExListener listener : this.onPlayStatusExListeners) {
            // The arguments are final so the runnable can capture them, because it runs after this
            // method has returned.
            AppExecutors.mainThread().execute(new Runnable() {

                @Override
                public void run() {
                    listener.onStatusEx(ltReadStatus, ltReadType, packageName);
                }
            });
        }
    }

    /**
     * Logs once for each listener it posts to.
     */
    public void dispatchOnPlayPreparedListener() {
        for (final OnPlayPreparedListener listener : this.mOnPlayPreparedListener) {
            VIULogger.water(3, TAG, "dispatchOnPlayPreparedListener");
            AppExecutors.mainThread().execute(new Runnable() {

                @Override
                public void run() {
                    listener.onPrepared();
                }
            });
        }
    }

    /**
     * One runnable is posted per listener, carrying all five values.
     */
    public void dispatchOnPlayStatusListener(final int videoWidth, final int videoHeight, final int screenWidth, final int screenHeight, final String logMsg) {
        for (final OnPlayStatusListener listener : this.mOnPlayStatusListener) {
            VIULogger.water(3, TAG, "dispatchOnPlayStatusListener" + String.format(", status:%d, value1:%d, value2:%d", Integer.valueOf(videoWidth), Integer.valueOf(videoHeight), Integer.valueOf(screenWidth)));
            AppExecutors.mainThread().execute(new Runnable() {

                @Override
                public void run() {
                    listener.onStatus(videoWidth, videoHeight, screenWidth, screenHeight, logMsg);
                }
            });
        }
    }

    public void dispatchOnPlayErrorListener(final int errorCode, final int internCode, final String msg) {
        for (final OnPlayErrorListener listener : this.mOnPlayErrorListener) {
            VIULogger.water(3, TAG, "dispatchOnPlayErrorListener" + String.format(", errcode:%d,msg:%s", Integer.valueOf(errorCode), msg));
            AppExecutors.mainThread().execute(new Runnable() {

                @Override
                public void run() {
                    listener.onError(errorCode, internCode, msg);
                }
            });
        }
    }

    public void dispatchOnPlayReleasedListener(final int errorCode, final int internCode, final boolean isReLogin, final String msg) {
        for (final OnPlayReleasedListener listener : this.mOnPlayReleasedListener) {
            VIULogger.water(9, TAG, "dispatchOnPlayReleasedListener" + String.format(", errcode:%d,isError:%b,msg:%s", Integer.valueOf(errorCode), Boolean.valueOf(isReLogin), msg));
            AppExecutors.mainThread().execute(new Runnable() {

                @Override
                public void run() {
                    listener.onReleased(errorCode, internCode, isReLogin, msg);
                }
            });
        }
    }

    /**
     * status is read for logging before posting, so a null status fails here on the calling
     * thread. The listeners later receive this same object on the main thread and see any changes
     * made to it after dispatch.
     */
    public void dispatchOnPlayNetStatusListener(final NetStatusInfo status) {
        for (final OnPlayNetStatusListener listener : this.mOnPlayNetStatusListener) {
            VIULogger.water(3, TAG, "dispatchOnPlayNetStatusListener" + String.format(", packetLossRate:%d, delay:%d", Long.valueOf(status.packectLossRate), Long.valueOf(status.delay)));
            AppExecutors.mainThread().execute(new Runnable() {

                @Override
                public void run() {
                    listener.onNetStatus(status);
                }
            });
        }
    }

    /**
     * Synchronous; params goes unchanged to each listener.
     */
    public void dispatchOnPlayStreamParamsListener(final String params) {
        for (final OnPlayStreamParamsListener listener : this.mOnStreamParamsListeners) {
            listener.onParamsUpdate(params);
        }
    }

    /**
     * The same Bundle instance goes to every listener on the main thread after this method
     * returns.
     */
    public void dispatchCloudTaskRequest(final int taskReturnKey, final Bundle bundle) {
        for (final OnCloudTaskListener listener : this.mOnCloudTaskListeners) {
            AppExecutors.mainThread().execute(new Runnable() {

                @Override
                public void run() {
                    listener.onTaskReceive(taskReturnKey, bundle);
                }
            });
        }
    }

    /**
     * Synchronous, so no captured copies are needed.
     */
    public void dispatchBEForwardMessage(String backendMsg) {
        for (BEForwardListener listener : this.mOnBEForwardListeners) {
            listener.onMessage(backendMsg);
        }
    }

    /**
     * Each listener gets the same request object on the main thread.
     */
    public void dispatchPermissionRequest(final PermissionRequest request) {
        for (final OnPermissionListener listener : this.mOnPermissionListeners) {
            AppExecutors.mainThread().execute(new Runnable() {

                @Override
                public void run() {
                    listener.onRequest(request);
                }
            });
        }
    }

    /**
     * Returns the action's own result, so with no action set the caller sees the same false as a
     * declined action.
     */
    public boolean dispatchFileTransferAction(ActionType type, Object data) {
        if (this.mFileTransferAction != null) {
            return this.mFileTransferAction.onAction(type, data);
        }
        return false;
    }

    /**
     * Null until setOnStreamDataListener is called with a listener.
     */
    public OnPlayStreamDataListener getStreamDataListener() {
        return this.mOnPlayStreamDataListener;
    }

    public OnChannelListener getOnChannelListener() {
        return this.mOnChannelListener;
    }
}
