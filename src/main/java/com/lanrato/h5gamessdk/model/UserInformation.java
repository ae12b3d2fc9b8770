/*
 * Holds one process-wide object with device, app-package and channel-configuration values that
 * other SDK code reads through getters. initCellPhoneInfo stores the Context and takes a snapshot
 * of hardware, OS, network and identifier values. initAdConfig reads the appid from manifest
 * meta-data and the channel settings from channel.cfg, then derives c_game_id. data_game_id is
 * copied from appid in initCellPhoneInfo but is only loaded from the manifest in initAdConfig, so
 * its value depends on which runs first. setData_oaid uses the Context stored by
 * initCellPhoneInfo.
 */
package com.lanrato.h5gamessdk.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.network.NetworkUtils;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.DeviceInfoUitls;
import com.gamesdk.baselibs.utils.DeviceUUIDFactory;
import com.gamesdk.baselibs.utils.Installation;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.galrotor.component.deviceinfo.DeviceInfo;

import java.util.Arrays;
import java.util.Properties;

public class UserInformation {
    private static final String TAG = "UserInformation";
    /**
     * Created lazily by getInstance and then shared by every caller; the constructor is private,
     * so no other instance can exist.
     */
    private static UserInformation instance;
    private Context context;
    private Properties adConfigProperties;
    private String appid;
    private boolean isInit = false;
    private boolean isLogin = false;

    /**
     * The zero-length array is used only as the monitor that getInstance synchronizes on.
     */
    private static byte[] lock = new byte[0];

    /**
     * No member of this class assigns these four flags after declaration, so their getters report
     * false.
     */
    private boolean isOpenThirdPartLogin = false;
    private boolean isOpenWXLogin = false;
    private boolean isOpenQQLogin = false;
    private boolean isOpenWBLogin = false;


    private boolean isDisplayCode = false;// 是否启动时Code 弹框

    private String data_apps;
    private String data_deviceplate;
    private String data_imei;
    private String data_package_name;
    private String data_androidid;
    private String data_ueandroidid;
    private String data_language;
    private String data_mac;
    private String data_nettype;
    private String data_os_version;
    private String data_package_version;
    private String data_package_version_code;
    private String data_phone_brand;
    private String data_phone_manufacturer;
    private String data_phone_model;
    private String data_phone_model_name;
    private String data_publish_platform;
    private String data_referer;
    private String data_referer_param;
    private String data_adparam;
    private String data_adtype;
    private String data_adbid;
    private String data_platform;
    private String data_sdk_version;
    private String data_game_id;

    /**
     * 是否第一次
     */
    private String data_is_first;

    /**
     * 是否短链接
     */
    private String data_isdblink;

    /**
     * 短链接内容
     */
    private String data_deep_link_url;

    /**
     * 设备码 */
    private String data_device_code;

    /**
     * 设备码2 */
    private String data_device_code2;

    /**
     * 激活码
     */
    private String data_activation_code;

    /**
     * 激活时间
     */
    private String data_activation_time;

    // 分辨率
    private String data_screenresol;

    // cpu型号
    private String data_cpu_name;
    // 物理内存
    private String data_total_memory;
    // CPU支持的ABI(应用程序二进制接口）指令集
    private String data_cpu_abi;
    // 手机内部可用空间大小
    private String data_fs_available_size;
    // 手机内部总空间大小
    private String data_fs_total_size;
    // 广告C_game_id
    private String data_c_game_id;

    /**
     * Filled from VERSION_ALIAS_ID in channel.cfg by initAdConfig, or "" when the key or the file
     * is missing.
     */
    private String data_fx_c_game_id;
    // 广告渠道名
    private String data_version_alias;

    /**
     * A copy of data_deviceplate taken during initCellPhoneInfo; setData_deviceplate does not
     * change it, so getDevicePlate keeps returning the value read at init.
     */
    private String devicePlate;

    /**
     * A fresh random UUID is generated on every initCellPhoneInfo call, so calling that method
     * again replaces it.
     */
    private String data_guidForOnline;

    private SQUserInfo mUser;

    /**
     * Starts as "" rather than null, so the device code 2 computed in initCellPhoneInfo before any
     * oaid is set is built from an empty string.
     */
    private String data_oaid = "";

    private long tcSatrtupTime;

    private long tcLoginTime;

    /**
     * Logs the value on every read, including when it is still empty.
     */
    public String getData_oaid() {
        Logger.i("get oaid:" + data_oaid);
        return data_oaid;
    }

    /**
     * Recomputes data_device_code2 from the new oaid with the Context saved by initCellPhoneInfo,
     * so call that method first.
     */
    public void setData_oaid(String data_oaid) {
        this.data_oaid = data_oaid;

        // 更新设备码
        data_device_code2 = DeviceInfoUitls.getUnionDeviceId2(context, data_oaid);
    }

    /**
     * Never returns null: the first call with no user creates an empty SQUserInfo and keeps it, so
     * later calls share the same object.
     */
    public SQUserInfo getmUser() {

        if (mUser == null) {
            mUser = new SQUserInfo();
            return mUser;
        }

        return mUser;
    }

    public void setmUser(SQUserInfo mUser) {
        this.mUser = mUser;
    }

    public String getData_c_game_id() {
        return data_c_game_id;
    }

    public String getData_fx_c_game_id() {
        return data_fx_c_game_id;
    }

    /**
     * A non-empty value stored before initAdConfig is kept by it; a value stored afterwards
     * replaces the derived one.
     */
    public void setData_c_game_id(String data_c_game_id) {
        this.data_c_game_id = data_c_game_id;
    }

    private UserInformation() {
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops a second
     * thread that waited on the lock from building another instance.
     */
    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Can be called again to refresh values; each call also regenerates data_guidForOnline, clears
     * data_is_first and resets both timestamps.
     */
    public void initCellPhoneInfo(final Context context) {
        this.context = context;

        Logger.printLog(TAG, "phone info start init");

        data_apps = Installation.id(context);
        data_deviceplate = DeviceInfoUitls.getDevicePlate();
        data_imei = DeviceInfo.getDeviceId();
        data_package_name = DeviceInfo.getPackageName();

        data_ueandroidid = DeviceInfo.getAndroidId();
        // Keeps a derived form of the raw Android ID produced by CommonUtils.getMd5EncryptionStr;
        // the raw value stays in data_ueandroidid.
        data_androidid = CommonUtils.getMd5EncryptionStr(data_ueandroidid);
        data_language = DeviceInfo.getSystemLanguage();
        // Colons are stripped, so a value written as six colon-separated pairs becomes one run of
        // twelve characters.
        data_mac = DeviceInfo.getMacAddress().replace(":", "");

        data_nettype = NetworkUtils.getNetWorkTypeName(context);

        data_os_version = DeviceInfo.getSystemVersion();
        data_package_version = DeviceInfo.getAppVersionName();
        // Appending "" turns the numeric version code into a String.
        data_package_version_code = DeviceInfo.getAppVersionCode() + "";
        data_phone_brand = DeviceInfo.getDeviceBrand();
        data_phone_manufacturer = DeviceInfo.getDeviceManufacturer();
        // All spaces are removed, so a model reported as "A B 1" is stored as "AB1".
        data_phone_model = DeviceInfo.getDeviceModel().replaceAll(" ", "");

        data_phone_model_name = DeviceInfo.getDeviceName();
        data_sdk_version = "4.5.1";
        // appid is still null here unless initAdConfig already ran; initAdConfig later sets
        // data_game_id itself through setData_game_id.
        data_game_id = appid;

        data_is_first = "";

        // Three separate identifiers are gathered. The activation code comes from
        // DeviceUUIDFactory, and the two device codes come from DeviceInfoUitls. The second device
        // code also depends on the current oaid.
        data_activation_code = DeviceUUIDFactory.getInstance(context).getDeviceUUID();
        data_device_code = DeviceInfoUitls.getUnionDeviceId(context);
        data_device_code2 = DeviceInfoUitls.getUnionDeviceId2(context, getData_oaid());
        // Read from the "first_launch_time" preference, or "" if nothing was stored; this class
        // never writes that key.
        data_activation_time = ApplicationPrefUtils.getString(context, "first_launch_time", "");

        data_screenresol = DeviceInfoUitls.getScreenResolution(context);

        data_guidForOnline = DeviceInfo.generateRandomUUID();

        devicePlate = data_deviceplate;

        data_cpu_name = DeviceInfo.getCpuModel();
        data_total_memory = DeviceInfo.getFormattedTotalMemory();

        // Arrays.toString renders the ABI array in bracketed, comma-separated form such as "[x,
        // y]".
        data_cpu_abi = Arrays.toString(DeviceInfo.getCPUSupportedABIs());
        data_fs_available_size = DeviceInfo.getFormattedAvailableStorageSize();
        data_fs_total_size = DeviceInfo.getFormattedTotalStorageSize();

        //设置启动时间
        tcSatrtupTime = System.currentTimeMillis()/1000;
        // The startup time above is in whole seconds, so 1,700,000,123,456 ms becomes
        // 1,700,000,123. The login time is reset to 0 until setTcLoginTime records one.
        tcLoginTime = 0;
    }

    /**
     * 数据初始化
     *
     * @param context
     */
    public void initAdConfig(Context context) {
        // 获取SDK的相关参数
        initSDKParams(context);

        // Every read below checks for a null result and falls back to a default. The same defaults
        // apply when the file loads but lacks a key.
        adConfigProperties = SDKUtil.readPropertites(context, "channel.cfg");

        // data_publish_platform and data_referer both come from the REFERER key and share the
        // default "h5_test".
        data_publish_platform = adConfigProperties == null ? "h5_test" : adConfigProperties.getProperty("REFERER", "h5_test");

        data_referer = adConfigProperties != null ? adConfigProperties.getProperty("REFERER", "h5_test") : "h5_test";
        data_referer_param = adConfigProperties == null ? "" : adConfigProperties.getProperty("REFERER_PARAM", "");
        data_adparam = adConfigProperties == null ? "" : adConfigProperties.getProperty("AD_PARAM", "");
        data_adtype = adConfigProperties == null ? "" : adConfigProperties.getProperty("AD_TYPE", "");
        data_adbid = adConfigProperties == null ? "" : adConfigProperties.getProperty("BID", "");
        data_platform = adConfigProperties == null ? "" : adConfigProperties.getProperty("PLAT_FORM", "");

        // VERSION_ALIAS_ID feeds data_fx_c_game_id as is. VERSION_ALIAS feeds the c_game_id
        // derivation that follows.
        data_fx_c_game_id = adConfigProperties == null ? "" : adConfigProperties.getProperty("VERSION_ALIAS_ID", "");
        data_version_alias = adConfigProperties == null ? "" : adConfigProperties.getProperty("VERSION_ALIAS", "");

        // 初始化 c_game_id
        if (TextUtils.isEmpty(getData_c_game_id())) {
            // Worked cases with game id 1001: an empty alias gives "android.game.1001", the alias
            // "abc" gives "android.game.abc", and an alias containing a dot such as "x.y" is used
            // unchanged.
            if (TextUtils.isEmpty(data_version_alias)) {
                data_c_game_id = "android.game." + data_game_id;
            } else {
                if (data_version_alias.contains(".")) {
                    data_c_game_id = data_version_alias;
                } else {
                    data_c_game_id = "android.game." + data_version_alias;
                }
            }
        } else {
            // Assigns the field its own value; the result is that a non-empty c_game_id set
            // earlier is kept.
            data_c_game_id = getData_c_game_id();
        }

        Logger.i("get c_game_id:" + data_c_game_id);
    }

    /**
     * 获取SDK的参数配置
     */
    private void initSDKParams(Context context) {
        // The try covers both getApplicationInfo failing and the IllegalArgumentException thrown
        // below. In either case control reaches the catch, which reports the failure without
        // rethrowing, so initAdConfig carries on.
        try {
            String appid;
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // The meta-data key defaults to SQH5SDK.appid and switches to LSSDK.appid when
            // SDKAppManager.getInstance().is37SDK() returns false.
            String key = "SQH5SDK.appid";
            if (!SDKAppManager.getInstance().is37SDK()) {
                key = "LSSDK.appid";
            }

            Bundle metaData = info.metaData;

            if (metaData != null && metaData.containsKey(key)) {
                // Appending "" accepts any meta-data type. A numeric value such as 1001 becomes
                // the string "1001".
                appid = metaData.get(key) + "";
                // Both appid and data_game_id get the same value here, which is what the c_game_id
                // derivation in initAdConfig reads next.
                setAppid(appid);
                setData_game_id(appid);
            } else {
                // The toast shows the missing key on screen before the throw hands control to the
                // catch block.
                CommonUtils.showToast(context, "请在 AndroidManifest.xml 中配置" + key);
                throw new IllegalArgumentException("请在AndroidManifest.xml中的[meta-data]配置" + key);
            }
        } catch (Exception e) {
            // On failure appid and data_game_id keep whatever values they had before this call.
            e.printStackTrace();
            // 1: 初始化回调, -10002: 缺少appid
            CallbackManager.getInstance().getCallback(1).onFailure(-10002, e.getMessage());
        }
    }

    public String getguidForOnline() {
        return data_guidForOnline;
    }

    public String getData_apps() {
        return data_apps;
    }

    public void setData_apps(String data_apps) {
        this.data_apps = data_apps;
    }

    public String getData_deviceplate() {
        return data_deviceplate;
    }

    public void setData_deviceplate(String data_deviceplate) {
        this.data_deviceplate = data_deviceplate;
    }

    public String getData_imei() {
        return data_imei;
    }

    public void setData_imei(String data_imei) {
        this.data_imei = data_imei;
    }

    public String getData_package_name() {
        return data_package_name;
    }

    public void setData_package_name(String data_package_name) {
        this.data_package_name = data_package_name;
    }

    public String getData_androidid() {
        return data_androidid;
    }

    public void setData_androidid(String data_androidid) {
        this.data_androidid = data_androidid;
    }

    public String getData_ueandroidid() {
        return data_ueandroidid;
    }

    public void setData_ueandroidid(String data_ueandroidid) {
        this.data_ueandroidid = data_ueandroidid;
    }

    public String getData_language() {
        return data_language;
    }

    public void setData_language(String data_language) {
        this.data_language = data_language;
    }

    /**
     * 获取mac地址
     *
     * @return
     */
    public String getData_mac() {
        return data_mac;
    }

    public void setData_mac(String data_mac) {
        this.data_mac = data_mac;
    }

    public String getData_nettype() {
        return data_nettype;
    }

    public void setData_nettype(String data_nettype) {
        this.data_nettype = data_nettype;
    }

    public String getData_os_version() {
        return data_os_version;
    }

    public void setData_os_version(String data_os_version) {
        this.data_os_version = data_os_version;
    }

    public String getData_package_version() {
        return data_package_version;
    }

    public void setData_package_version(String data_package_version) {
        this.data_package_version = data_package_version;
    }

    public String getData_package_version_code() {
        return data_package_version_code;
    }

    public void setData_package_version_code(String data_package_version_code) {
        this.data_package_version_code = data_package_version_code;
    }

    public String getData_phone_brand() {
        return data_phone_brand;
    }

    public String getData_fs_total_size() {
        return data_fs_total_size;
    }

    public String getData_fs_available_size() {
        return data_fs_available_size;
    }

    public String getData_cpu_abi() {
        return data_cpu_abi;
    }

    public String getData_total_memory() {
        return data_total_memory;
    }

    public String getData_cpu_name() {
        return data_cpu_name;
    }

    public String getData_phone_manufacturer() {
        return data_phone_manufacturer;
    }

    public String getData_phone_model() {
        return data_phone_model;
    }

    public void setData_phone_model(String data_phone_model) {
        this.data_phone_model = data_phone_model;
    }

    public String getData_phone_model_name() {
        return data_phone_model_name;
    }

    public void setData_phone_model_name(String data_phone_model_name) {
        this.data_phone_model_name = data_phone_model_name;
    }

    public String getData_publish_platform() {
        return data_publish_platform;
    }

    public void setData_publish_platform(String data_publish_platform) {
        this.data_publish_platform = data_publish_platform;
    }

    public String getData_referer() {
        return data_referer;
    }

    public String getData_referer_param() {
        return data_referer_param;
    }

    public String getData_adparam() {
        return data_adparam;
    }

    public String getData_adtype() {
        return data_adtype;
    }

    public String getData_adbid() {
        return data_adbid;
    }

    public String getData_platform() {
        return data_platform;
    }

    public String getData_sdk_version() {
        return data_sdk_version;
    }

    public void setData_sdk_version(String data_sdk_version) {
        this.data_sdk_version = data_sdk_version;
    }

    public String getData_game_id() {
        return data_game_id;
    }

    public void setData_game_id(String data_game_id) {
        this.data_game_id = data_game_id;
    }

    public String getData_is_first() {
        return data_is_first;
    }

    public void setData_is_first(String data_is_first) {
        this.data_is_first = data_is_first;
    }

    public String getData_isdblink() {
        return data_isdblink;
    }

    public void setData_isdblink(String data_isdblink) {
        this.data_isdblink = data_isdblink;
    }

    public String getData_deep_link_url() {
        return data_deep_link_url;
    }

    public void setData_deep_link_url(String data_deep_link_url) {
        this.data_deep_link_url = data_deep_link_url;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean isOpenWXLogin() {
        return isOpenWXLogin;
    }

    public boolean isOpenQQLogin() {
        return isOpenQQLogin;
    }

    public boolean isOpenWBLogin() {
        return isOpenWBLogin;
    }

    public boolean isOpenThirdPartLogin() {
        return isOpenThirdPartLogin;
    }

    public boolean isDisplayCode() {
        return isDisplayCode;
    }

    public void setDisplayCode(boolean displayCode) {
        isDisplayCode = displayCode;
    }

    /**
     * data_device_code is set once in initCellPhoneInfo. data_device_code2 is also recomputed
     * whenever setData_oaid runs.
     */
    public String getData_device_code() {
        return data_device_code;
    }

    public void setData_device_code(String data_device_code) {
        this.data_device_code = data_device_code;
    }

    public String getData_device_code2() {
        return data_device_code2;
    }

    public void setData_device_code2(String data_device_code2) {
        this.data_device_code2 = data_device_code2;
    }

    public String getData_activation_code() {
        return data_activation_code;
    }

    public void setData_activation_code(String data_activation_code) {
        this.data_activation_code = data_activation_code;
    }

    /**
     * Holds the stored "first_launch_time" string, or "" when that preference was never written.
     */
    public String getData_activation_time() {
        return data_activation_time;
    }

    public void setData_activation_time(String data_activation_time) {
        this.data_activation_time = data_activation_time;
    }

    public String getData_screenresol() {
        return data_screenresol;
    }

    public void setData_screenresol(String data_screenresol) {
        this.data_screenresol = data_screenresol;
    }

    public Properties getAdConfigProperties() {
        return adConfigProperties;
    }

    public void setAdConfigProperties(Properties adConfigProperties) {
        this.adConfigProperties = adConfigProperties;
    }

    /**
     * The startup time is in seconds since the epoch and is set by initCellPhoneInfo, not in
     * milliseconds.
     */
    public long getTcSatrtupTime(){
        return tcSatrtupTime;
    }

    public void setTcSatrtupTime(long satrtupTime){
        this.tcSatrtupTime = satrtupTime;
    }

    /**
     * Stays 0 after initCellPhoneInfo until a caller stores a login time through setTcLoginTime.
     */
    public long getTcLoginTime(){
        return tcLoginTime;
    }

    public void setTcLoginTime(long loginTime){
        this.tcLoginTime = loginTime;
    }

    /**
     * Returns the copy taken at initCellPhoneInfo, which can differ from getData_deviceplate after
     * setData_deviceplate.
     */
    public String getDevicePlate(){
        return devicePlate;
    }
}
