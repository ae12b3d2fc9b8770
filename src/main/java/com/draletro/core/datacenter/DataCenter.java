/*
 * Process-wide holder that builds one instance each of six state groups in its constructor and
 * hands the same objects out under several getter names. Callers reach it through getInstance;
 * releaseInstance resets every group and drops the singleton, so the next getInstance starts from
 * new objects.
 */
package com.draletro.core.datacenter;

import com.draletro.core.common.log.VIULogger;

public class DataCenter {

    private static volatile DataCenter instance;
    private CoreDataStore coreData;
    private DeviceInfo2 userState;
    private AppData authSession;
    private NetworkState networkState;
    private PlayerSettings orientationState;
    private DebugConfig displayState;

    private DataCenter() {
        this.coreData = new CoreDataStore();
        this.userState =new DeviceInfo2();
        this.authSession =new AppData();
        this.networkState = new NetworkState();
        this.orientationState =new PlayerSettings();
        this.displayState = new DebugConfig();
    }

    // 创建DataCenter单例方法,同时返回单例对象
    public static DataCenter getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the class lock keeps two threads from both
        // creating one.
        if (instance == null) {
            synchronized (DataCenter.class) {
                if (instance == null) {
                    VIULogger.water(3, "DataCenter", "API-> createInstance");

                    instance = new DataCenter();
                }
            }
        }
        return instance;
    }

    // 释放DataCenter单例并重置其数据
    public static void releaseInstance() {
        // Resets every group before dropping the instance, so objects callers still hold are
        // cleared too, and the next getInstance builds new ones.
        synchronized (DataCenter.class) {
            if(instance != null) {
                VIULogger.water(3, "DataCenter", "API-> releaseInstance");
                instance.resetAll();
                instance = null;
            }
        }
    }


    public AppData getAuthSession() {
        return authSession;
    }
    public NetworkState getNetworkState() {
        return  networkState;
    }

    /**
     * Synchronized on this DataCenter; it builds a store if the field is null, so callers never
     * get null.
     */
    public synchronized CoreDataStore getCoreData() {
        if (coreData == null) {
            coreData = new CoreDataStore();
        }
        return coreData;
    }

    public DebugConfig getDisplayState() {
        return displayState;
    }

    public PlayerSettings getOrientationState() {
        return orientationState;
    }



    public DeviceInfo2 getUserState() {
        return userState;
    }

    /**
     * Holds the same class lock as creation and release, so a reset cannot interleave with
     * releaseInstance.
     */
    public void resetAll() {
        synchronized (DataCenter.class) {
            getCoreData().reset();
            getUserState().resetLogSettings();
            getAuthSession().reset();
            getNetworkState().reset();
            getOrientationState().resetDefaults();
            getDisplayState().reset();
        }
    }

    // Views of the groups under the names their readers use.

    /** The session's resource and stream addresses. */
    public CoreDataStore getSessionData() {
        // Goes through getCoreData and shares its lazy creation, while the other aliases return
        // their fields directly.
        return getCoreData();
    }

    /** The same session state, read for its runtime status. */
    public CoreDataStore getRuntimeData() {
        return getCoreData();
    }

    /** The user's launch parameters. */
    public AppData getUserData() {
        return authSession;
    }

    public AppData getLaunchParams() {
        return authSession;
    }

    /** Stream statistics and settings. */
    public PlayerSettings getStreamStats() {
        return orientationState;
    }

    public PlayerSettings getStreamData() {
        return orientationState;
    }

    public DebugConfig getDebugSettings() {
        return displayState;
    }

    /** Device, version and app-state facts. */
    public DeviceInfo2 getVersionInfo() {
        return userState;
    }

    public DeviceInfo2 getPlayState() {
        return userState;
    }
}
