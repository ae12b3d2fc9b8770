/*
 * Static public entry point for the cloud game SDK. The init overloads end in the 13-argument init
 * that takes an int microType. That method fills GConfig from the arguments or from manifest
 * meta-data, records the Application, sets up event tracking and analytics user properties, calls
 * ProxyMicroInner.init, and can read the APK channel. The other setters write debug flags, the
 * environment, download paths and theme values into GConfig, StoragePaths, YiKeProperties and
 * ThemeColors. setThemeColor and enableDataCollect throw unless a context was recorded first. The
 * "yike_user_protocol" flag that enableDataCollect writes is read by init and by both protocol
 * checks.
 */
package com.telderex.micro.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.telderex.base.YiKeApp;
import com.telderex.micro.R;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.interfaces.ProtocolCallback;
import com.telderex.micro.dialog.UserProtocolDialog;
import com.telderex.micro.launch.GameActivity;
import com.telderex.micro.message.MicroMessenger;
import com.telderex.micro.channel.ApkChannelReader;
import com.telderex.micro.channel.ChannelInfo;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.micro.tools.SystemUtils;
import com.telderex.micro.util.GidHasher;
import com.telderex.micro.util.YikeLog;
import com.telderex.micro.download.LocalGameConfig;
import com.telderex.micro.storage.StoragePaths;
import com.telderex.micro.analytics.AnalyticsWrapper;
import com.telderex.micro.runtime.AppContextHolder;
import com.telderex.micro.theme.ThemeColors;
import com.telderex.micro.flag.GameFlags;
import com.telderex.micro.event.ConfigChangedEvent;
import com.telderex.sdk.DebugSetting;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.OnMessageListener;
import com.telderex.sdk.SendListener;
import com.telderex.sdk.YiKeManager;
import com.telderex.sdk.YiKeProperties;
import com.telderex.utils.SharedPrefs;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:
 * 公开类,存放用于供外部调用的方法
 */
@SuppressWarnings("unused")
public class MicroManager {


    private static final String TAG = "MicroManager";

    /**
     * Regex checked with matches(), so the whole string must fit: a leading "/" and then zero or
     * more runs of word characters or dots, each with an optional trailing "/". For example,
     * "/data/app/lib" and "/" match, while "data/lib" (no leading slash) and "/a b" (space) do
     * not.
     */
    private static final String DIR_COMPILE = "\\/([\\w\\.]+\\/?)*";

    /**
     * Manifest meta-data keys. Init reads a key only when the matching argument is empty, and
     * flexibleCheckUserProtocol reads MICRO_SHOW_PROTOCOL.
     */
    private static final String MICRO_SHOW_PROTOCOL = "MICRO_SHOW_PROTOCOL";
    private static final String MICRO_APP_ID = "MICRO_APP_ID";
    private static final String MICRO_BIZ_ID = "MICRO_BIZ_ID";
    private static final String MICRO_ACCESS_KEY = "MICRO_ACCESS_KEY";
    private static final String MICRO_SECRET = "MICRO_SECRET";
    private static final String MICRO_GAME_GID = "MICRO_GAME_GID";
    private static final String MICRO_GAME_CONFIG_URL = "MICRO_GAME_CONFIG_URL";
    private static final String MICRO_BIZ_TYPE = "MICRO_BIZ_TYPE";
    private static final String MICRO_CUSTOMER = "MICRO_CUSTOMER";

    private MicroManager() {
    }

    public static boolean isLocalGameReady(Context context) {
        return LocalGameConfig.isLocalGameReady(context);
    }

    /**
     * Records the context before the messenger singleton is fetched. Incoming cloud game messages
     * go to the registered listener.
     */
    public static void initMessaging(Context context, OnMessageListener listener) {
        YiKeApp.setContext(context);
        // 初始化 Messenger
        MicroMessenger messenger = MicroMessenger.getInstance();
        // 设置消息监听 → 接收云游戏发来的消息
        messenger.addMessageListener(listener);
    }

    public static void releaseMessaging() {
        MicroMessenger.getInstance().release();
    }

    public static void sendMessage(String message, SendListener listener) {
        MicroMessenger.getInstance().sendMessage(message, listener);
    }


    /**
     * 初始化云游戏SDK
     * 默认支持本地云游戏
     *
     * @param application app对象
     */
    public static void init(Application application) {
        // Uses microType 1 and passes null for every credential, so appId, bizId, accessKey,
        // secret, gid and configUrl must all come from meta-data or init throws. Channel
        // collection stays off.
        init(application, true, null, null, null, null, null, null, null, null, false, "", "");
    }

    public static void init(Application application, boolean oneInstall, Bundle bundle) {
        // true maps to microType 1 and false to 2.
        init(application, oneInstall ? 1 : 2, bundle);
    }

    public static void init(Application application, int microType, Bundle bundle) {
        // Reads the keys appId, bizId, accessKey, secret, gid, configUrl, bizType, customer,
        // enableYiKeChannel, channelId and channel. A missing string key gives null, which falls
        // back to meta-data. A missing enableYiKeChannel gives false, so the channel is not read.
        if (bundle == null) {
            throw new RuntimeException("Bundle is null, Please check the init method");
        }
        init(application, microType, bundle.getString("appId"),
                bundle.getString("bizId"),
                bundle.getString("accessKey"),
                bundle.getString("secret"),
                bundle.getString("gid"),
                bundle.getString("configUrl"),
                bundle.getString("bizType"),
                bundle.getString("customer"),
                bundle.getBoolean("enableYiKeChannel"),
                bundle.getString("channelId"),
                bundle.getString("channel")
        );
    }


    public static void init(Application application, Bundle bundle) {
        // Passes microType 0, a type that setRunningConfig may later replace because it only
        // refuses types 2 and 3.
        init(application, 0, bundle);
    }

    /**
     * 初始化云游戏SDK
     *
     * @param application    app对象
     * @param supportOneStep 参数为false时,仅支持两步包
     */
    public static void init(Application application, boolean supportOneStep) {
        // Same as init(Application), except that supportOneStep false selects microType 2.
        init(application, supportOneStep, null, null, null, null, null, null, null, null, false, "", "");
    }

    /**
     * 初始化云游戏SDK
     *
     * @param application    app对象
     * @param supportOneStep 参数为false时,仅支持两步包
     * @param appId          appId
     * @param bizId          bizId
     * @param accessKey      accessKey
     * @param secret         secret
     * @param gid            gid
     * @param configUrl      configUrl
     */
    public static void init(Application application, boolean supportOneStep,
                            String appId, String bizId, String accessKey, String secret,
                            String gid, String configUrl) {
        init(application, supportOneStep, appId, bizId, accessKey, secret, gid, configUrl, null, null, false, "", "");
    }

    public static void init(Application application, boolean supportOneStep,
                            String appId, String bizId, String accessKey, String secret,
                            String gid, String configUrl, String bizType, String customer, boolean isEnableYiKeChannel, String channelId, String channel) {
        // Turns the boolean into microType 1 or 2 and passes isEnableYiKeChannel as the collect
        // flag.
        init(application, supportOneStep ? 1 : 2, appId, bizId, accessKey, secret, gid, configUrl, bizType, customer, isEnableYiKeChannel, channelId, channel);
    }

    /**
     * Required values are resolved in the order appId, bizId, accessKey, secret, gid, configUrl.
     * The first one that is empty in both the argument and the meta-data throws its message. The
     * microType and the values already set stay in GConfig, and nothing after that point runs.
     * bizType and customer are optional and may stay null or empty.
     */
    public static void init(Application application, int microType, String appId, String bizId, String accessKey, String secret,
                            String gid, String configUrl, String bizType, String customer, boolean isEnableCollect, String channelId, String channel) {
        if (application == null) {
            throw new RuntimeException("Application is null, Please check the init method");
        }
        //配置类型
        GConfig.setMicroType(microType);
        //appId
        appId = checkAndFindData(application, appId, MICRO_APP_ID, "Initialization failed because appId is empty");
        GConfig.setAppId(appId);
        //bizId,设置bizId,请作为字符串传入SDK
        bizId = checkAndFindData(application, bizId, MICRO_BIZ_ID, "Initialization failed because bizId is empty");
        GConfig.setBizId(bizId);
        //获取accessKey
        accessKey = checkAndFindData(application, accessKey, MICRO_ACCESS_KEY, "Initialization failed because accessKey is empty");
        GConfig.setAccessKey(accessKey);
        //获取secret
        secret = checkAndFindData(application, secret, MICRO_SECRET, "Initialization failed because secret is empty");
        GConfig.setAccessKeySecret(secret);
        //配置GID标识
        gid = checkAndFindData(application, gid, MICRO_GAME_GID, "Initialization failed because gid is empty");
        GConfig.setGID(gid);
        //获取配置url
        configUrl = checkAndFindData(application, configUrl, MICRO_GAME_CONFIG_URL, "Initialization failed because configUrl is empty");
        GConfig.setAppConfigUrl(configUrl);
        //获取bizType
        bizType = checkAndFindDataNoError(application, bizType, MICRO_BIZ_TYPE);
        GConfig.setBizType(bizType);
        //获取客户uid
        customer = checkAndFindDataNoError(application, customer, MICRO_CUSTOMER);
        GConfig.setCustomer(customer);
        // 记录ApplicationContext
        YiKeApp.setContext(application);
        YiKeApp.setApp(application);
        // 初始化ApplicationContext
        AppContextHolder.application = application;
        // 初始化事件打点
        EventTrack.initialize(application, channelId, channel);
        EventTrack.setMicroType(microType);
        // The user variable is set only when both bizType and customer are non-empty.
        if (!TextUtils.isEmpty(bizType) && !TextUtils.isEmpty(customer)) {
            EventTrack.initUserVariable(bizType, customer);
        }
        //设置gid属性
        YikeLog.debug("Statistics", "setGid: " + gid);
        // The "ugid" property gets the hashed gid; the raw gid appears only in the debug log.
        AnalyticsWrapper.setUserProperty("ugid", GidHasher.hash(gid));
        //设置game_name属性
        PackageManager pm = application.getPackageManager();
        String name;
        // The label comes from this app's own ApplicationInfo.
        try {
            name = pm.getApplicationLabel(pm.getApplicationInfo(application.getPackageName(), 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, game_name is still set, with null.
            name = null;
            e.printStackTrace();
        }
        YikeLog.debug("Statistics", "setGameName: " + name);
        AnalyticsWrapper.setUserProperty("game_name", name);
        //统计打点
        if (SharedPrefs.getBoolean("yike_user_protocol")) {
            //如果同意用户协议,开启埋点上报
            EventTrack.enableDataCollect();
        }
        // The flag is read once here, so a later setDebugEnable call does not reach this
        // setDebugMode call.
        EventTrack.setDebugMode(GConfig.isEventTrackDebug());
        MicroAppUtils.globeAppStatics(application);
        //调用jar包内部的SDK的初始化方法
        ProxyMicroInner.init(application);

        // 该appId关闭GameFlags
        if ("i-dream-sky".equalsIgnoreCase(GConfig.getAppId())) {
            // For one specific appId, compared without case, GameFlags is turned off. Nothing in
            // this class turns it back on.
            GameFlags.enabled = false;
        }

        // 是否读取渠道号
        if (isEnableCollect) {
            // The installed APK is scanned for a channel only when the collect flag is true.
            readAndReportChannel(application);
        }
    }

    /**
     * Reads the APK path from ApplicationInfo.sourceDir and lets ApkChannelReader pull a JSON
     * string from that file. It copies every key into a map, takes "channel" out as
     * ChannelInfo.channel, and keeps the rest as extras. For example, {"channel":"abc","src":"x"}
     * gives channel "abc" with extras {src=x}, and "abc" is saved with GConfig.setConfigContent. A
     * missing path, a null reader result, malformed JSON or a missing or empty "channel" all leave
     * GConfig untouched.
     */
    private static void readAndReportChannel(Application application) {
        // 读取渠道号
        String applicationPath;
        try {
            ApplicationInfo appInfo = application.getApplicationInfo();
            if (appInfo != null) {
                applicationPath = appInfo.sourceDir;
            } else {
                applicationPath = null;
            }
        } catch (Throwable ignore) {
            // Any Throwable while getting the ApplicationInfo just skips channel reading.
            applicationPath = null;
        }
        ChannelInfo channelInfo = null;
        if (!TextUtils.isEmpty(applicationPath)) {
            File apkFile = new File(applicationPath);
            HashMap<String, String> channelJsonMap = null;
            try {
                String channelFromApk = ApkChannelReader.read(apkFile);
                if (channelFromApk != null) {
                    JSONObject json = new JSONObject(channelFromApk);
                    Iterator keys = json.keys();
                    channelJsonMap = new HashMap<>();
                    while (keys.hasNext()) {
                        String k = keys.next().toString();
                        String v = json.getString(k);
                        channelJsonMap.put(k, v);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error partway through discards any keys already copied.
                channelJsonMap = null;
            }
            // 从JsonMap创建出Channel类
            if (channelJsonMap != null) {
                String channel = channelJsonMap.get("channel");
                channelJsonMap.remove("channel");
                channelInfo = new ChannelInfo(channel, channelJsonMap);
            }
        }
        // 提取渠道号
        String channel = null;
        if (channelInfo != null) {
            channel = channelInfo.channel;
        }
        // 保存渠道号
        if (!TextUtils.isEmpty(channel)) {
            GConfig.setConfigContent(channel);
        }
    }

    /**
     * A non-empty argument wins. Otherwise the manifest meta-data under metaKey is used, and if
     * that is also empty a RuntimeException carrying ERROR_TIP is thrown. For example, appId null
     * with MICRO_APP_ID "x" in the manifest returns "x".
     */
    private static String checkAndFindData(Context context, String dataText, String metaKey, String ERROR_TIP) {
        if (TextUtils.isEmpty(dataText)) {
            dataText = SystemUtils.getMetaData(context, metaKey);
            if (TextUtils.isEmpty(dataText)) {
                throw new RuntimeException(ERROR_TIP);
            }
        }
        return dataText;
    }

    /**
     * Same lookup order, but the result may be null or empty and nothing is thrown.
     */
    private static String checkAndFindDataNoError(Context context, String dataText, String metaKey) {
        if (TextUtils.isEmpty(dataText)) {
            dataText = SystemUtils.getMetaData(context, metaKey);
        }
        return dataText;
    }

    /**
     * 设置打印调试信息,用于选择性输出log
     *
     * @param enable true为开启,false为关闭
     */
    public static void setDebugEnable(boolean enable) {
        //开启调试模式,此参数用于SDK内部打印log
        GConfig.setDebug(enable);
        //开启调试模式,用于本Demo打印log
        LogUtil.enable(enable);
        //调用微页面sdk的开启debug开关
        DebugSetting.logEnable(enable);
        // 打开奕云的日志
        Bundle bundle = new Bundle();
        // The same enable value is passed as "lp_debug" under the "lpSDK_debug" setting.
        bundle.putBoolean("lp_debug", enable);
        DebugSetting.debug_set("lpSDK_debug", bundle);
        if (enable) {
            // Only turns event-track debug on. Passing false does not turn it off here.
            GConfig.eventTrackDebug();
        }
    }

    /**
     * 设置是否使用测试环境
     *
     * @param enable true为测试环境,false为正式环境
     */
    public static void setDebugEnvironment(boolean enable) {
        // Stores the gray flag in GConfig and also passes it as "config_gray" under the
        // "yike_sdk_gray" setting.
        GConfig.setGrayEnable(enable);
        Bundle bundle = new Bundle();
        bundle.putBoolean("config_gray", enable);
        DebugSetting.debug_set("yike_sdk_gray", bundle);
    }

    /**
     * 设置直接下载资源的配置路径,用于本地云游戏
     *
     * @param resUrl  URL
     * @param resMd5  MD5值
     * @param resSize 文件大小
     */
    public static void setGameResource(String resUrl, String resMd5, long resSize) {
        // Forces type 1 and turns on StoragePaths.resDownloadEnabled whenever a resource path is set
        // directly.
        GConfig.setMicroType(1);
        // resSize is stored as a long. The two-argument overload stores 0.
        StoragePaths.resDownloadEnabled = true;
        YiKeProperties.putString("resUrl", resUrl);
        YiKeProperties.putString("resMd5", resMd5);
        YiKeProperties.putLong("resSize", resSize);
    }

    /**
     * 设置直接下载资源的配置路径,用于本地云游戏
     *
     * @param resUrl URL
     * @param resMd5 MD5值
     */
    public static void setGameResource(String resUrl, String resMd5) {
        // Size 0 is passed when the caller does not know it.
        setGameResource(resUrl, resMd5, 0);
    }

    /**
     * 设置下载云游戏的路径,用于APK下载或动态模块安装方式
     *
     * @param apkUrl APK下载链接
     * @param apkMd5 APK的md5值
     */
    public static void setApkDownloadPath(String apkUrl, String apkMd5) {
        // Forces type 2 and sets StoragePaths.apkDownloadEnabled.
        GConfig.setMicroType(2);
        // Stores only the URL and MD5; no size is kept on the APK path.
        StoragePaths.apkDownloadEnabled = true;
        YiKeProperties.putString("apkUrl", apkUrl);
        YiKeProperties.putString("apkMd5", apkMd5);
    }


    /**
     * 设置拉取页面云游戏的默认背景图图片
     *
     * @param res 背景图资源,传入resource id
     */
    public static void setLoadBackground(int res) {
        // Stores a drawable resource id, not a color value. No init check is done here.
        ThemeColors.fallbackColor = res;
    }


    /**
     * 设置拉取页面云游戏的默认主题色
     *
     * @param color 主题色,传入String值,
     */
    public static void setThemeColor(String color) {
        // SharePrefsUtil needs the Application stored by init, so calling this before init throws.
        if (AppContextHolder.application == null) {
            throw new RuntimeException("Please execute the init method first");
        }
        String colorStr = color;
        // Adds a leading "#" when it is missing, so "FF0000" becomes "#FF0000". A null color
        // throws a NullPointerException here, before the try.
        if (!colorStr.startsWith("#")) colorStr = "#" + colorStr;
        // colorParsed marks whether the color could be parsed
        int themeColor = -1;
        boolean colorParsed = false;
        try {
            themeColor = Color.parseColor(colorStr);
            colorParsed = true;
        } catch (Exception ignore) {
            LogUtil.e(TAG, "setThemeColor is not correct: " + color);
        }
        if (colorParsed) {
            ThemeColors.cachedColor = themeColor;
            // Saved as the decimal form of the int. For example, "#FF0000" parses to -65536 and is
            // stored as "-65536".
            SharePrefsUtil.writeKeyValue(AppContextHolder.application, "themeColor", String.valueOf(themeColor));
        }
    }

    /**
     * 一个接口同时设置主题色和背景图
     *
     * @param background 背景图
     * @param color      主题色
     */
    public static void setDefaultAssetBundle(int background, String color) {
        // The background is set first, so it stays applied even if setThemeColor then throws for a
        // missing init.
        setLoadBackground(background);
        setThemeColor(color);
    }

    /**
     * 用户协议检测
     * 尚未同意协议且meta-data中MICRO_SHOW_PROTOCOL为true时弹出协议,否则直接回调同意
     *
     * @param activity Activity
     */
    public static void flexibleCheckUserProtocol(Activity activity, boolean oneStep, String url, ProtocolCallback callback) {
        // The dialog is shown only when the user has not yet agreed and MICRO_SHOW_PROTOCOL parses
        // as true (case-insensitive "true"). In every other case the callback is accepted at once,
        // and a null callback is allowed.
        if (!SharedPrefs.getBoolean("yike_user_protocol")) {
            //如果没有用户协议配置,则直接不弹出
            String userProtocolConfig = SystemUtils.getMetaData(activity, MICRO_SHOW_PROTOCOL);
            if (!TextUtils.isEmpty(userProtocolConfig) && Boolean.parseBoolean(userProtocolConfig)) {
                UserProtocolDialog dialog = new UserProtocolDialog(activity, R.style.YiKeCommonDialogStyle, oneStep);
                // Without a WebView the URL is not loaded, but the dialog is still shown.
                if (dialog.webView != null) {
                    dialog.webView.loadUrl(url);
                }
                dialog.callback = callback;
                dialog.show();
            } else {
                if (callback != null) {
                    callback.onClickAccept();
                }
            }
        } else {
            if (callback != null) {
                callback.onClickAccept();
            }
        }
    }

    /**
     * 检测用户协议
     * 协议同意后方可启动
     *
     * @param activity Activity
     */
    public static void checkUserProtocol(Activity activity, boolean oneStep, String url, ProtocolCallback callback) {
        // Unlike flexibleCheckUserProtocol, this shows the dialog whenever the user has not
        // agreed, whatever the meta-data says.
        if (!SharedPrefs.getBoolean("yike_user_protocol")) {
            UserProtocolDialog dialog = new UserProtocolDialog(activity, R.style.YiKeCommonDialogStyle, oneStep);
            if (dialog.webView != null) {
                dialog.webView.loadUrl(url);
            }
            dialog.callback = callback;
            dialog.show();
        } else {
            if (callback != null) {
                callback.onClickAccept();
            }
        }
    }

    /**
     * 用户同意协议
     * 启动埋点
     */
    public static void enableDataCollect() {
        // Needs a context recorded by init or initMessaging. The flag stored next makes both
        // protocol checks skip the dialog, and makes a later init turn on data collection.
        if (YiKeApp.sContext == null) {
            throw new RuntimeException("Please execute the init method first");
        }
        SharedPrefs.putBoolean("yike_user_protocol", true);
        EventTrack.enableDataCollect();
    }

    public static void startCloudGame(Context context) {
        if (context == null) {
            throw new RuntimeException("Context is empty");
        }
        // Launches GameActivity with a plain intent and no extra flags.
        Intent gameIntent = new Intent(context, GameActivity.class);
        context.startActivity(gameIntent);
    }


    /**
     * 设置游戏运行所需的资源配置
     *
     * @param supportOneStep true为一步包,false为两步包
     * @param url            url
     * @param resMd5         md5值
     */
    public static void setRunningConfig(boolean supportOneStep, String url, String resMd5) {
        setRunningConfig(supportOneStep, url, resMd5, 0);
    }

    public static void setRunningConfig(boolean supportOneStep, String url, String resMd5, long resSize) {
        // If the current microType already equals the target, the method returns without storing
        // anything or posting an event. From type 2 or 3 a different target throws. Other types
        // switch. For example, type 0 with supportOneStep true goes to setGameResource and then
        // posts the event.
        int targetMicroType = supportOneStep ? 1 : 2;
        LogUtil.d(TAG, "setRunningConfig supportOneInstall:" + supportOneStep + " url : " + url + " md5 : " + resMd5 + " size : " + resSize);
        if (GConfig.getMicroType() == targetMicroType) return;
        if (GConfig.getMicroType() == 2 || GConfig.getMicroType() == 3) {
            throw new IllegalArgumentException("Init has set the microType and cannot be changed");
        }
        if (supportOneStep) {
            setGameResource(url, resMd5, resSize);
        } else {
            setApkDownloadPath(url, resMd5);
        }
        // The event is sticky, so subscribers that register later still receive it.
        EventBus.getDefault().postSticky(new ConfigChangedEvent());
    }

    /**
     * 判断当前使用的是云游戏还是原生游戏
     *
     * @param context Context对象
     * @return true为云游戏，false为原生游戏
     */
    public static boolean isRunningCloud(Context context) {
        return YiKeManager.isRunningCloud(context);
    }

    /**
     * 设置拉起页面及关闭按钮等控制状态变化的监听
     *
     * @param listener 监听器
     */
    public static void setOnGameStatusListener(OnGameStatusListener listener) {
        // The listener is kept by the MicroEventDispatcher singleton.
        MicroEventDispatcher.instance().setOnGameStatusListener(listener);
    }

    // ----------------------- 以下是内部方法,请不要在调用方代码中使用 --------------------------

    public static void attach(Context context) {
        // Passing null paths skips validation.
        attach(context, null);
    }

    public static void attach(Context context, String assetsPath) {
        attach(context, assetsPath, null);
    }

    public static void attach(Context context, String assetsPath, String libPath) {
        // Validation runs only when at least one path is non-empty, and each non-empty path must
        // match DIR_COMPILE as a whole. Empty strings skip the check but are still stored as
        // given.
        if (!TextUtils.isEmpty(assetsPath) || !TextUtils.isEmpty(libPath)) {
            Pattern pPattern = Pattern.compile(DIR_COMPILE);
            if (!TextUtils.isEmpty(assetsPath)) {
                Matcher matcher = pPattern.matcher(assetsPath);
                boolean isPath = matcher.matches();
                if (!isPath) {
                    throw new RuntimeException("assetsPath illegal");
                }
            }
            if (!TextUtils.isEmpty(libPath)) {
                Matcher matcher = pPattern.matcher(libPath);
                boolean isPath = matcher.matches();
                if (!isPath) {
                    throw new RuntimeException("libPath illegal");
                }
            }
        }

        // Both fields are overwritten even with null, which replaces any earlier paths.
        LocalGameConfig.assetsDir = assetsPath;
        LocalGameConfig.libDir = libPath;

        ProxyMicroInner.attach(context, assetsPath, libPath);
    }

    public static ApplicationInfo getApplicationInfo(Context context, ApplicationInfo applicationInfo) {
        return ProxyMicroInner.getApplicationInfo(context, applicationInfo);
    }

    public static PackageManager getPackageManager(Context context, PackageManager packageManager) {
        // Above API 23 the given manager is returned unchanged; only API 23 and lower go through
        // the proxy.
        if (Build.VERSION.SDK_INT > 23) return packageManager;

        return ProxyMicroInner.getPackageManager(context, packageManager);
    }

    public static String getPackageCodePath(Context context, String packageCodePath) {
        // When the inner class cannot be loaded, the proxy returns packageCodePath unchanged.
        return ProxyMicroInner.getPackageCodePath(context, packageCodePath);
    }

    public static String getLibPath(Context context) {
        // Returns null if the inner call throws.
        return ProxyMicroInner.getLibPath(context);
    }

    public static String getAssetsPath(Context context) {
        return ProxyMicroInner.getAssetsPath(context);
    }

    public static void activityInit(Context context) {
        ProxyMicroInner.activityInit(context);
    }

    public static void safeLibraryLoad(String libName) {
        // Any failure while loading the library is caught and printed inside the proxy.
        ProxyMicroInner.safeLibraryLoad(libName);
    }

}
