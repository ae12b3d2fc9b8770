/*
 * Collects device identity, SDK version and runtime state for stream launches and reports. init
 * reads the serial, OS version, client id, MAC and local address through helpers and the
 * DataCenter singleton. It then increments the static initCount and queues preCreateTask on the
 * disk IO executor, which looks up an HEVC decoder, tries to pre-create a codec for it, and
 * records the outcome in preCreateStatus. getDeviceId returns either the host-supplied id or the
 * lazily read Android id, depending on the core data setting. Several getter and setter pairs are
 * aliases of the one background flag, and that flag's setter also updates the audio manager when
 * the value changes.
 */
package com.draletro.core.datacenter;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.provider.Settings;
import android.text.TextUtils;

import com.draletro.core.common.log.SimpleLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.utils.CommonUtils;
import com.draletro.core.utils.DeviceUtils;
import com.draletro.play.binding.audio.AudioManager2;
import com.draletro.play.binding.video.MediaClock;
import com.draletro.play.binding.video.MediaCodecCreator;
import com.telderex.micro.tools.AppExecutors;
import com.draletro.player.utils.StackTraceUtils;

public class DeviceInfo2 {

    private String devIdentity;

    public String lastError = "";

    public String sdkVersion = "";

    public String deviceName = "";

    public int versionBuild = 0;

    /**
     * Holds 1 or 0 as written by setShowCursor; isShowCursor treats only 1 as shown.
     */
    public int showCursor = 0;

    public String deviceSerial = "";
    public String osVersion = "";
    public String logPath = "/sdcard/lplogs";

    /**
     * Assigned here only in init, so it reflects the core data client id as of the last init call.
     */
    public String clientId;

    /**
     * 手机系统默认ID
     */
    private String androidId;

    /**
     * 区域接入服务端口
     */
    public int areaAccessPort;

    /**
     * 是否有输入设备，true-有
     */
    private boolean existInputDevices;

    /**
     * 后台，true-软件或退至后台
     */
    private boolean onBack;

    /**
     * 连接方式
     */
    public int connectMode;

    /**
     * Static, so it counts init calls across all instances; nothing in this class resets it.
     */
    public static int initCount;
    private String deviceKey;

    /**
     * Written by preCreateTask on the disk IO thread, hence volatile. It is 1 before the task
     * finishes and after a successful pre-create, and 0 when no HEVC decoder is found or
     * pre-creation throws.
     */
    public volatile int preCreateStatus = 1;

    /**
     * Runs on the disk IO executor. Each run sets preCreateStatus, and a report event is posted
     * only when a decoder was found, one for success and one for failure.
     */
    private final Runnable preCreateTask = new Runnable() {

        @Override
        public void run() {
            MediaClock.init(DataCenter.getInstance().getAuthSession().context, "");
            MediaCodecInfo preResult = MediaClock.findCodecInfo(MediaFormat.MIMETYPE_VIDEO_HEVC, -1, true, false);
            if (null != preResult) {
                try {
                    MediaCodecCreator.preCreate(preResult.getName());
                } catch (Exception e) {
                    SimpleLogger.log("preCreate mediaCodec exception:" + e.getMessage());
                    VIULogger.water(6, "SystemData", StackTraceUtils.getStackTraceString(e));
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_SETUP_PRE_PLAYER_FAILED);
                    preCreateStatus = 0;
                    return;
                }
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_SETUP_PRE_PLAYER_SUCC);
                preCreateStatus = 1;
            } else {
                // No matching decoder: the status becomes 0 and no report is posted.
                preCreateStatus = 0;
            }
        }
    };

    /**
     * 重置设备信息
     */
    public void resetLogSettings() {
        // Only these four fields go back to their starting values; ids, addresses, withHWCursor
        // and the background flag are left as they are.
        deviceSerial  = "";
        osVersion = "";
        logPath = "/sdcard/lplogs";
        showCursor = 0;
    }

    public void init(Context context) {
        onBack = false;
        // getFullVersion and getVersionCode derive from this string: with build 0, getFullVersion
        // gives "7.12.0".
        sdkVersion = "7.12";
        versionBuild = 0;
        deviceSerial = CommonUtils.getDeviceSerial(context);
        osVersion = CommonUtils.getOsVersion();
        clientId = DataCenter.getInstance().getCoreData().getClientId();
        mac = DeviceUtils.getMacAddress(context);
        localIp = CommonUtils.getLocalAddress("");
        // The terminal address starts out equal to the local address read just above.
        terminalIp = localIp;
        clientType = DataCenter.getInstance().getAuthSession().getClientType();
        initCount++;
        // Queued rather than run inline so the codec lookup does not block the caller;
        // preCreateStatus keeps its previous value until the task finishes.
        AppExecutors.diskIO().execute(preCreateTask);
    }

    public void setAreaAccessAddress(String areaAccessAddress) {
        // Only logs the address; nothing is stored.
        VIULogger.water(9, "DataCenter", "API-> area_access_address=" + areaAccessAddress);
    }

    public void setAreaAccessPort(int areaAccessPort) {
        VIULogger.water(9, "DataCenter", "API-> area_access_port=" + areaAccessPort);
        this.areaAccessPort = areaAccessPort;
    }

    public void setExistInputDevices(boolean existInputDevices) {
        VIULogger.water(9, "DataCenter", "API-> setExistInputDevices=" + existInputDevices);
        this.existInputDevices = existInputDevices;
    }

    public String getDeviceId() {
        // When core data asks for a custom id, customDeviceId is returned as is, even if it is
        // empty; otherwise the cached Android id is returned.
        return DataCenter.getInstance().getCoreData().useCustomDeviceId() ? customDeviceId : getAndroidId();
    }

    public void setConnectMode(int connectMode) {
        this.connectMode = connectMode;
    }

    public void setDevIdentity(String devIdentity) {
        VIULogger.water(9, "DataCenter", "API-> setDevIdentity=" + devIdentity);
        this.devIdentity = devIdentity;
    }

    public String getDevIdentity() {
        return devIdentity;
    }

    public boolean isShowCursor() {
        return showCursor == 1;
    }

    public void setLogPath(String logPath) {
        VIULogger.water(9, "DataCenter", "API-> setLogPath=" + logPath);
        this.logPath = logPath;
    }

    public void setOnBack(boolean onBack) {
        // A call with the current value returns early, so the log line and the audio update happen
        // only on an actual change.
        if (this.onBack == onBack) {
            return;
        }
        VIULogger.water(9, "DataCenter", "API-> setOnBack=" + onBack);
        this.onBack = onBack;
        // Called after the field is written, so the audio manager is notified with the new value
        // already in place.
        AudioManager2.getInstance().updateState();
    }

    public boolean isOnBack() {
        return onBack;
    }

    public String getAndroidId() {
        // The id is cached after the first read. While the session context is null, an empty
        // string is returned and nothing is cached, so a later call tries again.
        if (androidId == null) {
            if (null == DataCenter.getInstance().getAuthSession().context) {
                return "";
            }
            androidId = android.provider.Settings.Secure.getString(DataCenter.getInstance().getAuthSession().context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }


    public boolean isExistInputDevices() {
        return existInputDevices;
    }

    public void setShowCursor(boolean showCursor) {
        VIULogger.water(9, "DataCenter", "API-> setShowCursor=" + showCursor);
        this.showCursor = showCursor ? 1 : 0;
        // withHWCursor mirrors the same 1 or 0 for launches and reports.
        this.withHWCursor = this.showCursor;
    }

    public String getFullVersion() {
        return sdkVersion + "." + versionBuild;
    }

    public int getVersionCode() {
        int ver = 0;
        try {
            // Weights for the first two dot-separated parts: "7.12" gives 7*1000000 + 12*1000 =
            // 7012000, and any further parts are ignored.
            int[] loopX = new int[]{1000000, 1000};
            String version = sdkVersion;
            // A null or empty version yields 0 without any parsing.
            if (TextUtils.isEmpty(version)) {
                return 0;
            }
            String[] components = version.split("\\.");
            for (int i = 0; i < components.length && i < 2; i++) {
                ver += Integer.parseInt(components[i]) * loopX[i];
            }
        } catch (Exception e) {
            VIULogger.water(6, "DataCenter", "getVersionForBE exception:" + e.toString() + ", ver:" + sdkVersion);
        }
        return ver;
    }

    /** Device id handed over by the host (direct launch, debug key 2014); empty: Android id. */
    private String customDeviceId = "";
    private boolean deviceConnected;
    private boolean surfaceDestroyed;
    public String mac = "";
    public String localIp = "";
    public String extraInfo = "";
    public String lsVersion = "";
    public String sdkLiteVersion = "";

    public void setDeviceId(String deviceId) {
        VIULogger.water(9, "DataCenter", "API-> setDeviceId=" + deviceId);
        // Null is stored as an empty string, so getDeviceId never returns null on the custom-id
        // path.
        this.customDeviceId = deviceId == null ? "" : deviceId;
    }

    public String getCustomDeviceId() {
        return customDeviceId;
    }

    public String getDevId() {
        return getDeviceId();
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo == null ? "" : extraInfo;
    }

    public void setLsVersion(String lsVersion) {
        VIULogger.water(9, "DataCenter", "API-> setLsVersion=" + lsVersion);
        this.lsVersion = lsVersion == null ? "" : lsVersion;
    }

    public String getVersion() {
        return sdkVersion;
    }

    public String getVersionInfo() {
        return getFullVersion();
    }

    /**
     * isBackground and isInBackground read, and setBackground and setInBackground write, the same
     * onBack flag, so the change check and audio update in setOnBack apply to every one of them.
     */
    public boolean isBackground() {
        return isOnBack();
    }

    public boolean isInBackground() {
        return isOnBack();
    }

    public void setBackground(boolean background) {
        setOnBack(background);
    }

    public void setInBackground(boolean background) {
        setOnBack(background);
    }

    /** The app is stopped (in the background): paused tasks stop counting, exits read as stop. */
    public boolean isPaused() {
        return isOnBack();
    }

    /**
     * isStopped, isAppStopped and isSuspended all return the same onBack value as isPaused.
     */
    public boolean isStopped() {
        return isOnBack();
    }

    public boolean isAppStopped() {
        return isOnBack();
    }

    public boolean isSuspended() {
        return isOnBack();
    }

    public boolean hasConnectedDevice() {
        return deviceConnected;
    }

    public void setDeviceConnected(boolean connected) {
        this.deviceConnected = connected;
    }

    public void setSurfaceDestroyed(boolean destroyed) {
        this.surfaceDestroyed = destroyed;
    }

    /** Mirrors for the stream launch and reports: the client type (1 phone, 2 other), the
     * cursor flag and the device's local / public addresses. */
    public int clientType;
    public int withHWCursor;
    public String terminalIp = "";
    public String publicIp = "";
}
