/*
 * Classifies the device's current connection for logging and reporting, with all methods static
 * and no stored state. getNetworkType scans every known network, while getActiveNetworkType looks
 * only at the active one, so the two can disagree for the same device. getDetailedNetworkType
 * builds a short numeric code, and for mobile it calls getSimCarrierType, which calls hasSimCard,
 * to append a carrier digit after the generation digit. getSimCarrierType and isNetworkAvailable
 * take their context from DataCenter's auth session instead of a parameter, so their answers
 * depend on that session holding one. getNetworkName and getNetworkTypeName turn the type enums
 * into display strings.
 */
package com.draletro.play.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.network.api.NetworkConfig.NetworkType;

public class NetworkUtils {

    /**
     * 获取sim卡运营商类型
     */
    public static String getSimCarrierType() {
        // Returns "0" when there is no context, no SIM, or an operator code outside these lists.
        // The digit is appended to the generation digit in getDetailedNetworkType.
        String carrierType = "0";
        // The context comes from DataCenter's auth session, not from a parameter, so this method
        // can only name a carrier once that session holds a context.
        if (DataCenter.getInstance().getAuthSession().context == null) {
            return carrierType;
        }
        if (!hasSimCard(DataCenter.getInstance().getAuthSession().context)) {
            return carrierType;
        }
        TelephonyManager telephonyManager = (TelephonyManager)
                DataCenter.getInstance().getAuthSession().context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Non-empty here because hasSimCard just tested the same call.
        String operator = telephonyManager.getSimOperator();
        // Each list maps a set of SIM operator codes to one digit; for example "46006" gives "3",
        // while "46008" is in no list and keeps "0".
        if("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)){
            carrierType = "3";                    //联通
        }else if("46000".equals(operator) || "46002".equals(operator) || "46004".equals(operator) || "46007".equals(operator)){
            carrierType = "1";                //移动
        }else if("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)){
            carrierType = "2";                  //电信
        }
        return carrierType;
    }

    /**
     * 获取网络名
     */
    public static String getNetworkName(Context context){
        // Yields "Wifi", the carrier name (or "Phone") for mobile, or "Disconnect".
        if(context == null){
            // A missing context gives an empty string, not "Disconnect".
            return "";
        }
        TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name is read first but kept only for mobile; wifi and no connection
        // overwrite it.
        String carrierName = mTelephony.getNetworkOperatorName();
        // getNetworkType scans all networks, so a connected wifi or ethernet anywhere gives "Wifi"
        // even if mobile is connected too.
        NetworkType networkType = getNetworkType(context);
        if (networkType == NetworkType.NETWORK_WIFI) {
            carrierName = "Wifi";
        } else if (networkType == NetworkType.NETWORK_MOBILE) {
            if (carrierName == null || carrierName.length() == 0) {
                carrierName = "Phone";
            }
        } else {
            carrierName = "Disconnect";
        }
        return carrierName;
    }


    /**
     * 是否是24G wifi
     */
    public static boolean isWifi24GHz(int frequency){
        // The frequency is in MHz and both bounds are exclusive. 2437 gives true, 2400 and 2500
        // give false.
        if(frequency > 2400 && frequency < 2500){
            return true;
        }
        return false;
    }

    /**
     * 是否是5G wifi
     */
    public static boolean isWifi5GHz(int frequency){
        // Both bounds are exclusive. 5180 gives true, 4900 and 5900 give false.
        if(frequency > 4900 && frequency < 5900){
            return true;
        }
        return false;
    }

    /**
     * Looks at every network the ConnectivityManager knows, not only the active one, and keeps the
     * highest-ranked connected type it finds.
     */
    public static NetworkType getNetworkType(Context context){
        // A null context counts as WIFI here, while getActiveNetworkType returns NONE.
        if(context == null){
            return NetworkType.NETWORK_WIFI;
        }
        // Starting at NONE means an empty network list, or one with nothing connected, returns
        // NONE.
        NetworkType netType = NetworkType.NETWORK_NONE;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 21) {// API21
            Network[] networks = manager.getAllNetworks();
            // On API 21 and above a connected wifi or ethernet yields WIFI and wins over mobile,
            // as before API 21.
            for (Network network : networks) {
                NetworkInfo info = manager.getNetworkInfo(network);
                if (info != null && info.isConnected()) {
                    // 已连接的 wifi 或以太网视为 WIFI，优先于移动网络
                    int type = info.getType();
                    if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
                        netType =  NetworkType.NETWORK_WIFI;
                        // The loop stops here because nothing ranks above WIFI; a MOBILE found
                        // earlier in the list is overwritten.
                        break;
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        // No break: a later wifi or ethernet entry may still replace MOBILE.
                        netType =  NetworkType.NETWORK_MOBILE;
                    }
                }
            }
        } else {
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo moblie = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo ethernet = manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            // Before API 21 ethernet counts as WIFI, and wifi or ethernet wins over mobile.
            if ((wifi != null && wifi.isConnected()) || (ethernet != null && ethernet.isConnected())) {
                netType =  NetworkType.NETWORK_WIFI;
            } else if (moblie != null && moblie.isConnected()) {
                netType =  NetworkType.NETWORK_MOBILE;
            } else {
                netType =  NetworkType.NETWORK_NONE;
            }
        }
        return netType;
    }

    /**
     * True only when the active network is connected and in state CONNECTED; a missing
     * ConnectivityManager or no active network gives false.
     */
    public static boolean isNetworkAvailable() {
        Context context = DataCenter.getInstance().getAuthSession().context;
        // Without a context the network is assumed available.
        if (context == null) {
            return true;
        }
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // 获取网络连接管理的对象
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // 判断当前网络是否已经连接
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Unlike getNetworkType, which scans every network, this reads only the active one; a missing
     * or disconnected active network gives NONE.
     */
    public static NetworkType getActiveNetworkType(final Context context) {
        if(null == context){
            return NetworkType.NETWORK_NONE;
        }
        //获取系统的网络服务
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取当前的网络连接信息
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (null != activeNetworkInfo && activeNetworkInfo.isConnected()) {
            // Only wifi and mobile are distinguished. Ethernet and other types give NONE.
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.NETWORK_WIFI;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NetworkType.NETWORK_MOBILE;
            }else{
                return NetworkType.NETWORK_NONE;
            }
        }
        return NetworkType.NETWORK_NONE;
    }

    /**
     * Built on getActiveNetworkType, so a null context and an active ethernet both give "other".
     */
    public static String getNetworkTypeName(final Context context){
        NetworkType networkType = getActiveNetworkType(context);
        if(networkType == NetworkType.NETWORK_WIFI){
            return "wifi";
        }else if(networkType == NetworkType.NETWORK_MOBILE){
            // Every mobile connection is named "4G" whatever its generation.
            return "4G";
        }
        return "other";
    }

    /**
     * 获取详细网络信息
     */
    public static String getDetailedNetworkType(Context context){
        // Codes: "0" none or unknown, "4" ethernet, "1" 2.4 GHz, "2" 5 GHz, "3" other wifi band or
        // API below 21. Otherwise it is the generation digit plus carrier digit, for example LTE
        // with carrier "1" gives "41" and NR with no SIM gives "50".
        if(context == null){
            // A null context gives the same "0" as having no active network.
            return "0";
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetwork = connectivityManager.getActiveNetworkInfo();
        if (currentNetwork == null) {
            return "0";
        } else if (!currentNetwork.isAvailable()) {
            return "0";
        } else if (currentNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {// 以太网
            return "4";
        } else {
            // Wifi is checked directly, not through the active network. A wifi that is only
            // CONNECTING also counts.
            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetwork != null) {
                NetworkInfo.State state = wifiNetwork.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo  connectInfo = mWifiManager.getConnectionInfo();
                    if(Build.VERSION.SDK_INT >= 21){
                        // The frequency is in MHz: for example 5745 gives "2", 2412 gives "1", and
                        // 6000 fits neither range and falls through to "3".
                        int freque = connectInfo.getFrequency();
                        if(isWifi5GHz(freque)){
                            return "2";
                        }else if(isWifi24GHz(freque)){
                            return "1";
                        }
                    }
                    return "3";
                }
            }
        }
        // Reached when the active network is available, is not ethernet, and wifi is missing or
        // neither CONNECTED nor CONNECTING.
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        // Any exception leaves NETWORK_TYPE_UNKNOWN, which maps to "0".
        try {
            networkType = telephonyManager.getNetworkType();
        } catch (Exception throwable) {
            // The error is only logged at error level; the method still returns a code below.
            VIULogger.water(Log.ERROR, "", VIULogger.toPrintText(throwable));
        }
        // Every matched case returns two characters, the generation digit and then the carrier
        // digit, for example "31"; the default returns one.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5" + getSimCarrierType();
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4" + getSimCarrierType();
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                // 3G
                return "3" + getSimCarrierType();

            // This group returns the same "3" prefix as the group above, so the split into two
            // case lists does not change the result.
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                // 3G
                return "3" + getSimCarrierType();
            // Types not listed, such as GPRS or EDGE, give "0" with no carrier digit.
            default:
                return "0";
        }
    }

    /**
     * A SIM is taken as present whenever the operator string is non-empty.
     */
    private static boolean hasSimCard(Context context) {
        // Uses the context it is given directly, while getSimCarrierType's own lookup goes through
        // getApplicationContext.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return !TextUtils.isEmpty(telephonyManager.getSimOperator());
    }
}
