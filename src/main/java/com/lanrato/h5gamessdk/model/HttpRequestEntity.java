/*
 * Holds the parameters of one SDK HTTP request as a String-to-Object map, filled from the
 * UserInformation singleton, its ad-config Properties and caller input. The no-arg constructor
 * adds only putBasicParams. The Bundle constructor adds basic params (optionally), then
 * putUserParams, then the tracking string and app ids, and finally the Bundle entries, so a caller
 * key replaces any default with the same name. The JSON constructor copies only the object's own
 * keys. toString gives a JSON form of the map, and buildRequestEntityForSend gives a String-valued
 * copy for sending.
 */
package com.lanrato.h5gamessdk.model;

import android.os.Bundle;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestEntity extends HashMap<String, Object> implements Serializable{

    public static final long serialVersionUID = 1L;

    /**
     * putBasicParams writes most of the DATA_* keys (DATA_ACTION is not set here). Several of them
     * also serve as property names looked up in the ad config, e.g. DATA_PTCODE, DATA_REFERER_TYPE
     * and DATA_PLATFORM.
     */
    public final static String DATA_APPS = "APPS";    //应用市场
    public final static String DATA_DEVICEPLATE = "DEVICEFORM";    //设备类型
    public final static String DATA_IMEI = "IMEI";
    public final static String DATA_ANDROID_ID = "ANDROIDID";
    public final static String DATA_UE_ANDROID_ID = "UEANDROIDID";
    public final static String DATA_LANGUAGE = "LANGUAGE";
    public final static String DATA_MAC = "MAC";
    public final static String DATA_NETTYPE = "NET_TYPE";  //联网类型
    public final static String DATA_PACKAGE_NAME = "PACKAGE_NAME"; //包名
    public final static String DATA_OS_VERSION = "OS_VERSION"; // android 版本号
    public final static String DATA_OAID = "OAID";
    public final static String DATA_PACKAGE_VERSION = "PACKAGE_VERSION";  // 包版本号
    public final static String DATA_PHONE_BRAND = "PHONEBRAND"; // 品牌
    public final static String DATA_PHONE_MF = "PHONEMF";  //厂商
    public final static String DATA_PHONE_MODEL = "PHONE_MODEL";   //型号
    public final static String DATA_PHONE_MODEL_NAME = "PHONE_MODEL_NAME";   //name
    public final static String DATA_PUBLISH_PLATFORM = "PUBLISH_PLATFORM";
    public final static String DATA_SDK_VERSION = "SDK_VERSION"; //SDK版本号
    public final static String DATA_GAME_ID = "GAME_ID";    //APPID
    public final static String DATA_SUB_GAMEID = "SUB_GAME_ID";  //子游戏appid
    public final static String DATA_IS_FIRST = "IS_FIRSTLAUNCH"; //是否首次启动
    public final static String DATA_ACTIVATION_CODE = "ACTIVATION_CODE";    // 激活码
    public final static String DATA_ACTIVATION_TIME = "ACTIVATION_TIME";  // 激活时间
    public final static String DATA_DEVICE_CODE = "DEVICE_CODE";  //设备码
    public final static String DATA_SCREENRESOL = "RESOLUTION"; // 分辨率
    public final static String DATA_CPU_ABI = "CPU_ABI"; // cpu指令集
    public final static String DATA_FS_TOTAL_SIZE = "FS_SIZE_TOTAL"; //存储信息
    public final static String DATA_MEMORY_TOTAL = "MEMORY_TOTAL"; //内存信息
    public final static String DATA_LAUNCH_TIME = "LAUNCH_TIME"; // 本次启动时间
    public final static String DATA_LAUNCH_GAME = "LAUNCH_GAME";
    public final static String DATA_PTCODE = "PT_CODE";  //平台码
    public final static String DATA_BROWSER = "BROWSER";  //h5浏览器信息
    public final static String DATA_PLATFORM = "PLAT_FORM";    //推广平台标识
    public final static String DATA_REFERER_TYPE = "REFERER_TYPE";  //推广渠道标识
    public final static String DATA_REFERER = "REFERER";   //推广子渠道
    public final static String DATA_REFERER_PARAM = "REFERER_PARAM"; //游戏子渠道
    public final static String DATA_ADPARAM = "AD_PARAM";   //广告参数
    public final static String DATA_ADTYPE = "AD_TYPE"; //广告类型
    public final static String DATA_ADBID = "BID";    //广告bid
    public final static String DATA_ADLID = "LID";    //广告lid
    public final static String DATA_THIRDPLATFORM = "THIRD_PLATFORM"; //接入的第三方平台
    public final static String DATA_IDFA = "IDFA";
    public final static String DATA_CHANNEL_ID = "CHANNEL_ID";

    public final static String DATA_ACTION = "ACTION";

    /**
     * Each SDK_* name is both an ad-config property name and a map key; putBasicParams copies each
     * one from the config, defaulting to "". The SDK_IS_JRTT value also selects the channel lookup
     * in ChannelMetaData.
     */
    public final static String SDK_IS_JRTT = "SDK_IS_JRTT";
    public final static String SDK_JRTT_APPID = "SDK_JRTT_APPID";
    public final static String SDK_JRTT_APPNAME = "SDK_JRTT_APPNAME";
    public final static String SDK_JRTT_APPKEY = "SDK_JRTT_APPKEY";

    /**
     * Of the lower-case keys, this class writes only NAME_TJ_H5, CLIENTID, APPID, GAME_ID,
     * SUB_GAME_ID, AD_PARAM, AD_TYPE, BID, LID, EXT and GAME_SERVER_ID; the rest are not set here.
     * IMG_VER_VALUE is a value rather than a key.
     */
    public static final String NAME_TJ_H5 = "tj_h5tg";
    public static final String PHONE_CODE = "phone_code";
    public static final String PASSWORD = "password";
    public static final String PHONE = "phone";
    public static final String PASSPORT = "passport";
    public static final String GUEST_RPWD = "return";
    public static final String LOGIN_ACCOUNT = "login_account";
    public static final String APP_ACCESS_TOKEN = "app_access_token";
    public static final String APP_EXPIRE_IN = "app_expire_in";
    public static final String APP_REFRESH_TOKEN = "app_refresh_token";
    public static final String APP_OPENID = "app_openid";
    public static final String APP_PST = "app_pst";
    public static final String PHONE_ACCOUNT = "phone_account";
    public static final String COMFIRM_PASSWORD = "password1";
    public static final String IMG_VER_VALUE = "1.0";


    public static final String SAVE_STATE = "save_state";
    public static final String FROM = "from";
    public static final String OTYPE = "otype";
    public static final String APPID = "appid";
    public static final String GAME_ID = "game_id";
    public static final String SUB_GAME_ID = "sub_game_id";
    public static final String EXT = "ext";
    public static final String GAME_SERVER_ID = "game_server_id";
    public static final String DEVICE_TIME = "device_time";
    public static final String BID = "bid";
    public static final String LID = "lid";
    public static final String AD_PARAM = "ad_param";
    public static final String AD_TYPE = "ad_type";
    public static final String ACTIVE_KEY = "active_key";
    public static final String REFERER_PARAM = "referer_param";
    public static final String S = "s";
    public static final String TIMESTAMP = "timestamp";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_ID_2 = "device_id2";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String CALLBACK = "callback";
    public static final String IMG_APP_ID = "img_appid";
    public static final String IMG_VER = "img_ver";
    public static final String IMG_CODE = "img_code";
    public static final String IMG_RAND_STR = "img_randstr";
    public static final String IMG_TICKET = "img_ticket";
    public static final String IMG_EQUIPMENT = "img_equipment";
    public static final String UID = "uid";
    public static final String ST = "st";
    public static final String C_GAME_ID = "c_game_id";
    public static final String REFER = "referer";
    public static final String ADRTYPE = "adrtype";
    public static final String AJAX = "ajax";
    public static final String CODE = "code";
    public static final String CLIENTID = "clientid";

    /**
     * putUserParams is the only method that writes TJ_* keys, and it does not set TJ_WAY, TJ_FROM,
     * TJ_DVIO or TJ_EXT. Entities from the no-arg or JSON constructor therefore carry none of
     * these keys.
     */
    public static final String TJ_GID = "TJ_GID";
    public static final String TJ_SGID = "TJ_SGID";
    public static final String TJ_WAY = "tj_way";
    public static final String TJ_FROM = "tj_from";
    public static final String TJ_GSID = "TJ_GSID";
    public static final String TJ_FPFM = "TJ_FPFM";
    public static final String TJ_REFR = "TJ_REFR";
    public static final String TJ_REFRP = "TJ_REFRP";
    public static final String TJ_ADP = "TJ_ADP";
    public static final String TJ_ADT = "TJ_ADT";
    public static final String TJ_BID = "TJ_BID";
    public static final String TJ_DVIO = "TJ_DVIO";
    public static final String TJ_EXT = "TJ_EXT";
    public static final String TJ_LID = "TJ_LID";

    public String path;
    public String fileName;


    /**
     * Adds only the device and ad-config fields; no user, tracking, client or app-id keys are set.
     */
    public HttpRequestEntity() {
        super();
        putBasicParams();
    }

    public HttpRequestEntity(Bundle ajaxParams) {
        this(ajaxParams, true);
    }

    /**
     * Passing false for isNeedBaseParams skips only the device fields; user params, the tracking
     * string and the app ids are still added.
     */
    public HttpRequestEntity(Bundle ajaxParams, boolean isNeedBaseParams) {
        if (isNeedBaseParams) {
            putBasicParams();
        }
        putUserParams();

        // Built as "<PT_CODE>|<REFERER_TYPE>|<device info>", e.g. "h5zy|h503|..." when the config
        // lacks both keys. The same defaults are used when the config is absent.
        Properties adConfig = UserInformation.getInstance().getAdConfigProperties();
        String tjStr = (adConfig != null ? adConfig.getProperty(DATA_PTCODE, "h5zy") : "h5zy") + "|" +
                (adConfig != null ? adConfig.getProperty(DATA_REFERER_TYPE, "h503") : "h503") + "|" +
                (new DeviceInfo()).getDeviceInfo();
        Logger.d("h5tjStr:" + tjStr);

        // CLIENTID reuses the activation code. APPID and GAME_ID both take getAppid(), unlike
        // DATA_GAME_ID and TJ_GID, which come from getData_game_id().
        this.put(CLIENTID, UserInformation.getInstance().getData_activation_code());
        this.put(NAME_TJ_H5, tjStr);
        this.put(APPID, UserInformation.getInstance().getAppid());

        //增加游戏ID
        this.put(GAME_ID, UserInformation.getInstance().getAppid());
        

        // A null Bundle leaves the defaults untouched. Otherwise the loop below runs last, so each
        // Bundle key overwrites a same-named default such as "ext" or "game_id".
        if (ajaxParams == null)
            return;

        for (String key : ajaxParams.keySet()) {
            Object value = ajaxParams.get(key);
            // A null value and a value whose string form is empty are both stored as ""; for
            // example, a Bundle mapping "ext" to null yields "ext" -> "".
            if (value == null || String.valueOf(value).isEmpty()) {
                this.put(key, "");
            } else {
                this.put(key, value);
            }
        }
    }

    /**
     * No basic, user or tracking params are added, so the map holds exactly the object's top-level
     * keys. A string that fails to parse leaves the map empty.
     */
    public HttpRequestEntity(String jsonObjStr) {

        try {
            JSONObject jsonObj = new JSONObject(jsonObjStr);
            JSONArray jsonObjKeys = jsonObj.names();
            // names() is null for an empty object
            int len = jsonObjKeys == null ? 0 : jsonObjKeys.length();
            for (int i = 0; i < len; i++) {
                String key = jsonObjKeys.get(i).toString();
                // opt keeps the parsed type, so nested objects and arrays remain JSONObject or
                // JSONArray values instead of strings.
                this.put(key, jsonObj.opt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the TJ_* tracking keys and the lower-case ad keys from the same config properties.
     * With no config, or with a key missing, TJ_FPFM is "h5sdk", TJ_REFR is "h5_test", TJ_BID and
     * BID are "0", and the other config-backed keys are "". TJ_GSID, EXT and GAME_SERVER_ID are
     * always "" here, so only a Bundle entry can give them a value.
     */
    private void putUserParams() {
        this.put(TJ_GID, UserInformation.getInstance().getData_game_id());
        this.put(TJ_SGID, UserInformation.getInstance().getData_c_game_id());
        this.put(TJ_GSID, "");

        Properties adConfig = UserInformation.getInstance().getAdConfigProperties();
        this.put(TJ_FPFM, adConfig != null ? adConfig.getProperty(DATA_PLATFORM, "h5sdk") : "h5sdk");
        this.put(TJ_REFR, adConfig != null ? adConfig.getProperty(DATA_REFERER, "h5_test") : "h5_test");
        this.put(TJ_REFRP, adConfig == null ? "" : adConfig.getProperty(DATA_REFERER_PARAM, ""));
        this.put(TJ_ADP, adConfig == null ? "" : adConfig.getProperty(DATA_ADPARAM, ""));
        this.put(TJ_ADT, adConfig == null ? "" : adConfig.getProperty(DATA_ADTYPE, ""));
        this.put(TJ_BID, adConfig == null ? "0" : adConfig.getProperty(DATA_ADBID, "0"));
        this.put(TJ_LID, adConfig == null ? "" : adConfig.getProperty(DATA_ADLID, ""));

        this.put(AD_PARAM, adConfig == null ? "" : adConfig.getProperty(DATA_ADPARAM, ""));
        this.put(AD_TYPE, adConfig == null ? "" : adConfig.getProperty(DATA_ADTYPE, ""));
        this.put(BID, adConfig != null ? adConfig.getProperty(DATA_ADBID, "0") : "0");
        this.put(LID, adConfig == null ? "" : adConfig.getProperty(DATA_ADLID, ""));
        this.put(SUB_GAME_ID, UserInformation.getInstance().getData_c_game_id());
        this.put(EXT, "");
        this.put(GAME_SERVER_ID, "");
    }

    /**
     * Reads each device field from UserInformation, then overlays the ad-config values.
     * DATA_PUBLISH_PLATFORM is written twice, and the config value (default "") replaces the
     * UserInformation one.
     */
    private void putBasicParams() {
        this.put(DATA_APPS, UserInformation.getInstance().getData_apps());
        this.put(DATA_DEVICEPLATE, UserInformation.getInstance().getData_deviceplate());
        this.put(DATA_IMEI, UserInformation.getInstance().getData_imei());
        this.put(DATA_ANDROID_ID, UserInformation.getInstance().getData_androidid());
        this.put(DATA_UE_ANDROID_ID, UserInformation.getInstance().getData_ueandroidid());
        this.put(DATA_LANGUAGE, UserInformation.getInstance().getData_language());
        this.put(DATA_MAC, UserInformation.getInstance().getData_mac());
        this.put(DATA_NETTYPE, UserInformation.getInstance().getData_nettype());
        this.put(DATA_PACKAGE_NAME, UserInformation.getInstance().getData_package_name());
        this.put(DATA_OS_VERSION, UserInformation.getInstance().getData_os_version());
        this.put(DATA_OAID, UserInformation.getInstance().getData_oaid());
        this.put(DATA_PACKAGE_VERSION, UserInformation.getInstance().getData_package_version());
        this.put(DATA_PHONE_BRAND, UserInformation.getInstance().getData_phone_brand());
        this.put(DATA_PHONE_MF, UserInformation.getInstance().getData_phone_manufacturer());
        this.put(DATA_PHONE_MODEL, UserInformation.getInstance().getData_phone_model());
        this.put(DATA_PHONE_MODEL_NAME, UserInformation.getInstance().getData_phone_model_name());
        this.put(DATA_PUBLISH_PLATFORM, UserInformation.getInstance().getData_publish_platform());
        this.put(DATA_SDK_VERSION, UserInformation.getInstance().getData_sdk_version());
        this.put(DATA_GAME_ID, UserInformation.getInstance().getData_game_id());
        this.put(DATA_SUB_GAMEID, UserInformation.getInstance().getData_c_game_id());
        this.put(DATA_IS_FIRST, UserInformation.getInstance().getData_is_first());
        this.put(DATA_ACTIVATION_CODE, UserInformation.getInstance().getData_activation_code());
        this.put(DATA_DEVICE_CODE, UserInformation.getInstance().getData_device_code());
        this.put(DATA_ACTIVATION_TIME, UserInformation.getInstance().getData_activation_time());
        this.put(DATA_SCREENRESOL, UserInformation.getInstance().getData_screenresol());
        this.put(DATA_CPU_ABI, UserInformation.getInstance().getData_cpu_abi());
        this.put(DATA_FS_TOTAL_SIZE, UserInformation.getInstance().getData_fs_total_size());
        this.put(DATA_MEMORY_TOTAL, UserInformation.getInstance().getData_total_memory());
        // Integer division gives whole seconds since the epoch as a string: 1700000000999 ms
        // becomes "1700000000".
        this.put(DATA_LAUNCH_TIME, "" + System.currentTimeMillis() / 1000);
        this.put(DATA_LAUNCH_GAME, UserInformation.getInstance().getData_game_id());

        Properties adConfig = UserInformation.getInstance().getAdConfigProperties();
        this.put(DATA_PUBLISH_PLATFORM, adConfig == null ? "" : adConfig.getProperty(DATA_PUBLISH_PLATFORM, ""));
        this.put(DATA_THIRDPLATFORM, adConfig == null ? "" : adConfig.getProperty(DATA_THIRDPLATFORM, ""));
        this.put(DATA_PTCODE, adConfig != null ? adConfig.getProperty(DATA_PTCODE, "h5zy") : "h5zy");
        this.put(DATA_BROWSER, adConfig == null ? "" : adConfig.getProperty(DATA_BROWSER, ""));
        this.put(DATA_PLATFORM, adConfig != null ? adConfig.getProperty(DATA_PLATFORM, "h5sdk") : "h5sdk");
        this.put(DATA_REFERER_TYPE, adConfig != null ? adConfig.getProperty(DATA_REFERER_TYPE, "h503") : "h503");
        this.put(DATA_REFERER, adConfig != null ? adConfig.getProperty(DATA_REFERER, "h5_test") : "h5_test");
        this.put(DATA_REFERER_PARAM, adConfig == null ? "" : adConfig.getProperty(DATA_REFERER_PARAM, ""));
        this.put(DATA_ADPARAM, adConfig == null ? "" : adConfig.getProperty(DATA_ADPARAM, ""));
        this.put(DATA_ADTYPE, adConfig == null ? "" : adConfig.getProperty(DATA_ADTYPE, ""));
        // DATA_ADBID and DATA_ADLID default to "0" here, while LID and TJ_LID in putUserParams
        // default to "".
        this.put(DATA_ADBID, adConfig == null ? "0" : adConfig.getProperty(DATA_ADBID, "0"));
        this.put(DATA_ADLID, adConfig != null ? adConfig.getProperty(DATA_ADLID, "0") : "0");
        this.put(DATA_IDFA, "");

        // The SDK_IS_JRTT property picks the channel lookup: "1" or "6" selects a source in
        // ChannelMetaData, and any other value gives "". A null context from SDKAppManager also
        // gives "", and any exception escaping getChannel is logged and replaced by "".
        String is_jrtt = (adConfig == null ? "" : adConfig.getProperty(HttpRequestEntity.SDK_IS_JRTT, ""));
        String channel;
        try {
            channel = ChannelMetaData.getChannel(SDKAppManager.getInstance().getContext(), is_jrtt);
        } catch (Exception e) {
            Logger.w("KEY_CHANNEL_ID read exception, set NULL!");
            channel = "";
        }

        this.put(DATA_CHANNEL_ID, channel);

        this.put(SDK_IS_JRTT, (adConfig == null ? "" : adConfig.getProperty(SDK_IS_JRTT, "")));
        this.put(SDK_JRTT_APPID, (adConfig == null ? "" : adConfig.getProperty(SDK_JRTT_APPID, "")));
        this.put(SDK_JRTT_APPNAME, (adConfig == null ? "" : adConfig.getProperty(SDK_JRTT_APPNAME, "")));
        this.put(SDK_JRTT_APPKEY, (adConfig == null ? "" : adConfig.getProperty(SDK_JRTT_APPKEY, "")));
    }


    @Override
    public String toString() {
        // An empty map renders as "{}". Otherwise each entry is copied into a JSONObject, and an
        // entry that put rejects is printed and left out of the output.
        if (this.isEmpty()) {
            return "{}";
        }
        JSONObject json = new JSONObject();
        Set<Entry<String, Object>> paramsSet = this.entrySet();
        for (Entry<String, Object> entry : paramsSet) {
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * 构造请求内容
     */
    public Map<String, String> buildRequestEntityForSend() {
        // String.valueOf turns a null value into the text "null" and any other object into its
        // toString form; for example, a nested JSONObject becomes its JSON text.
        Map<String, String> paramMap = new HashMap<String, String>();
        Set<Entry<String, Object>> paramsSet = this.entrySet();
        for (Entry<String, Object> entry : paramsSet) {
            paramMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return paramMap;
    }

}
