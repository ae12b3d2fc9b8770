/*
 * Models the download section of the configuration as two parts, a limit and an automatic-download
 * setting. Each part is a mutable holder with getters, setters and a toString that prints every
 * field. Neither part checks its values, so zero or negative numbers and a null list pass through
 * exactly as given.
 */
package com.telderex.entity;

import java.util.List;

public class DownloadInfo {

    private DownloadLimit downloadLimit;
    private AutoDownload autoDownload;

    public AutoDownload getAutoDownload() {
        return autoDownload;
    }

    public DownloadLimit getDownloadLimit() {
        return downloadLimit;
    }

    public void setAutoDownload(AutoDownload autoDownload) {
        this.autoDownload = autoDownload;
    }

    public void setDownloadLimit(DownloadLimit downloadLimit) {
        this.downloadLimit = downloadLimit;
    }

    @Override
    public String toString() {
        // Nests the two parts' own toString output, printing "null" for a part never set.
        return "DownloadInfo{" +
                "downloadLimit=" + downloadLimit +
                ", autoDownload=" + autoDownload +
                '}';
    }

    /**
     * Static nested, so it can be created and filled without a DownloadInfo instance.
     */
    public static class AutoDownload {

        /**
         * Every int here defaults to 0 when never set, so an unset value cannot be told apart from
         * an explicit 0.
         */
        private int type;
        private int netType;
        private int waitSec;
        private int naturalMin;

        public int getNaturalMin() {
            return naturalMin;
        }

        public int getNetType() {
            return netType;
        }

        public int getType() {
            return type;
        }

        public int getWaitSec() {
            return waitSec;
        }

        public void setNaturalMin(int naturalMin) {
            this.naturalMin = naturalMin;
        }

        public void setNetType(int netType) {
            this.netType = netType;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setWaitSec(int waitSec) {
            this.waitSec = waitSec;
        }

        @Override
        public String toString() {
            return "AutoDownload{" +
                    "type=" + type +
                    ", netType=" + netType +
                    ", waitSec=" + waitSec +
                    ", naturalMin=" + naturalMin +
                    '}';
        }
    }

    /**
     * Static nested like AutoDownload, and attached through setDownloadLimit.
     */
    public static class DownloadLimit {

        private int RAM;
        private int ROM;
        /**
         * The list is stored and returned by reference, so a caller that changes the returned list
         * changes this object's list.
         */
        private List<String> DeviceBlackList;

        public List<String> getDeviceBlackList() {
            return DeviceBlackList;
        }

        public int getRAM() {
            return RAM;
        }

        public int getROM() {
            return ROM;
        }

        public void setDeviceBlackList(List<String> deviceBlackList) {
            DeviceBlackList = deviceBlackList;
        }

        public void setRAM(int RAM) {
            this.RAM = RAM;
        }

        public void setROM(int ROM) {
            this.ROM = ROM;
        }

        @Override
        public String toString() {
            return "DownloadLimit{" +
                    "DeviceBlackList=" + DeviceBlackList +
                    ", RAM=" + RAM +
                    ", ROM=" + ROM +
                    '}';
        }
    }

}
