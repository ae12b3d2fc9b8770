/*
 * Builds a pipe-joined device string from the fields of the UserInformation singleton, in a fixed
 * order: device code, brand, model, OS version, screen, network type, package name, package
 * version.
 */
package com.lanrato.h5gamessdk.model;

/**
 * The device part of the statistics strings (tj_h5tg, the pay page's h5_tj_data, the page's
 * getDeviceInfo): the device fields UserInformation collected, joined by "|".
 */
public class DeviceInfo {

    public String getDeviceInfo() {
        UserInformation info = UserInformation.getInstance();
        return join(info.getData_device_code(),
                info.getData_phone_brand(),
                info.getData_phone_model(),
                info.getData_os_version(),
                info.getData_screenresol(),
                info.getData_nettype(),
                info.getData_package_name(),
                info.getData_package_version());
    }

    /**
     * Null parts become empty strings, so the number of fields stays fixed: join("a", null, "c")
     * gives "a||c".
     */
    private static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append('|');
            }
            builder.append(parts[i] == null ? "" : parts[i]);
        }
        return builder.toString();
    }
}
