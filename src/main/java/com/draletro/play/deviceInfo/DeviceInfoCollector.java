/*
 * Gathers hardware and OS identifiers from android.os.Build into a DeviceInfoEntity.
 * getDeviceInfoJson adds the current network type name and serializes the entity with Gson. Both
 * collect methods build a fresh entity on each call and fill the same Build fields;
 * collectDeviceInfo also adjusts the board value when StreamConfig reports the EGL protocol.
 */
package com.draletro.play.deviceInfo;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.adapter.contract.StreamConfig;
import com.draletro.core.common.log.VIULogger;
import com.draletro.play.utils.NetworkUtils;

public class DeviceInfoCollector {
    private static DeviceInfoCollector instance;
    private static String logTag = "DeviceInfo";
    /**
     * Lazily creates the shared collector on the first call; later calls return that same object.
     */
    public static DeviceInfoCollector getInstance() {
        if(instance == null) {
            instance = new DeviceInfoCollector();
        }
        return instance;
    }

    public DeviceInfoEntity collectDeviceInfo() {
        DeviceInfoEntity deviceInfoEntity = new DeviceInfoEntity();
        deviceInfoEntity.board = Build.BOARD;
        if (StreamConfig.isEglProtocol()) {
            deviceInfoEntity.board += "";
        }
        deviceInfoEntity.brand = Build.BRAND;
        deviceInfoEntity.cpu = Build.CPU_ABI;
        deviceInfoEntity.hardware = Build.HARDWARE;
        deviceInfoEntity.model = Build.MODEL;
        deviceInfoEntity.produt = Build.PRODUCT;
        deviceInfoEntity.manufacturer = Build.MANUFACTURER;
        deviceInfoEntity.sdk = Build.VERSION.SDK;
        deviceInfoEntity.os_version = Build.ID;
        return deviceInfoEntity;
    }

    /**
     * Fills the same Build fields as collectDeviceInfo but skips the StreamConfig check, so its
     * board value is the raw Build.BOARD.
     */
    public DeviceInfoEntity collectBasicDeviceInfo() {
        DeviceInfoEntity deviceInfoEntity = new DeviceInfoEntity();
        deviceInfoEntity.board = Build.BOARD;
        deviceInfoEntity.brand = Build.BRAND;
        deviceInfoEntity.cpu = Build.CPU_ABI;
        deviceInfoEntity.hardware = Build.HARDWARE;
        deviceInfoEntity.model = Build.MODEL;
        deviceInfoEntity.produt = Build.PRODUCT;
        deviceInfoEntity.manufacturer = Build.MANUFACTURER;
        deviceInfoEntity.sdk = Build.VERSION.SDK;
        deviceInfoEntity.os_version = Build.ID;
        return deviceInfoEntity;
    }


    public String getDeviceInfoJson(Context context) {
        String jsonDeviceInfo = "";
        // Goes through the shared instance rather than this object. The network name is set before
        // serializing so that it is part of the JSON.
        DeviceInfoEntity deviceInfoEntity = DeviceInfoCollector.getInstance().collectDeviceInfo();
        String network = NetworkUtils.getNetworkTypeName(context);
        deviceInfoEntity.network = network + "" ;
        Gson gson = new Gson();
        try {
            jsonDeviceInfo = gson.toJson(deviceInfoEntity, new TypeToken<DeviceInfoEntity>(){}.getType());
            // A null result is logged and replaced, and an exception is logged and leaves the
            // initial value in place, so this method never returns null.
            if (jsonDeviceInfo == null) {
                VIULogger.water(Log.ERROR, logTag, "DeviceInfo null");
                jsonDeviceInfo = "";
            }
        } catch (Exception ee) {
            VIULogger.water(Log.ERROR, logTag, "deviceInfo to json failed " + ee.toString());
        }
        return jsonDeviceInfo;
    }
}
