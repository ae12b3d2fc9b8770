/*
 * Gson target for the cloud config JSON. Gson fills the private fields by reflection, matching
 * each JSON key to a field name exactly, so renaming a field silently stops its key from binding.
 * The setters play no part in that binding. Missing keys leave null for lists and objects, 0 for
 * numbers and false for booleans, and unknown keys are ignored.
 */
package com.draletro.core.cloudconfigcenter.entity;

import java.util.List;

/**
 * The cloud config (Gson): per-accessKey union addresses and the tuning lists.
 */
public class CloudJsonEntity {
    /**
     * Bound from the "ret" key. CloudConfigManager.parseConfig decides by body alone, so whatever
     * code and msg hold does not change whether the config is stored.
     */
    private RetBean ret;
    /**
     * Null when the JSON has no "body" key or gives it as JSON null; parseConfig then falls back
     * to the stored config.
     */
    private BodyBean body;

    public RetBean getRet() {
        return ret;
    }

    public void setRet(RetBean ret) {
        this.ret = ret;
    }

    /**
     * Returns the held object itself, so changes made through it reach every holder of this
     * entity.
     */
    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * code binds from a JSON integer only; a fractional number makes Gson throw, and
     * CloudConfigManager then yields null for the whole config.
     */
    public static class RetBean {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

    }

    /**
     * Groups the per-key lists. Each element carries its own accessKey, but nothing here looks
     * entries up by key or rejects duplicates, and entries keep their JSON order.
     */
    public static class BodyBean {
        /**
         * The JSON key is "address" in the singular and holds an array of AddressBean objects.
         */
        private List<AddressBean> address;
        private List<ReconnectConfigBean> reconnectConfig;
        private List<NetworkQualityBean> networkQuality;
        private List<QosReportConfigBean> qosReportConfig;
        /**
         * Null, not empty, when "uuidRules" is absent.
         */
        private List<String> uuidRules;
        /**
         * These int fields default to 0 when their key is missing, and a reader cannot tell that
         * from an explicit 0.
         */
        private int factor;
        private int catonTimeMs;
        private int exchangeResourceTime;
        private int exchangeStreamExpire;
        private List<String> gamePadEffectDeviceList;

        /**
         * Getters hand out the list Gson built, so a caller that modifies it changes this config.
         */
        public List<AddressBean> getAddress() {
            return address;
        }

        public void setAddress(List<AddressBean> address) {
            this.address = address;
        }

        public List<ReconnectConfigBean> getReconnectConfig() {
            return reconnectConfig;
        }

        public void setReconnectConfig(List<ReconnectConfigBean> reconnectConfig) {
            this.reconnectConfig = reconnectConfig;
        }

        public List<NetworkQualityBean> getNetworkQuality() {
            return networkQuality;
        }

        public void setNetworkQuality(List<NetworkQualityBean> networkQuality) {
            this.networkQuality = networkQuality;
        }

        public List<QosReportConfigBean> getQosReportConfig() {
            return qosReportConfig;
        }

        public void setQosReportConfig(List<QosReportConfigBean> qosReportConfig) {
            this.qosReportConfig = qosReportConfig;
        }

        public List<String> getUuidRules() {
            return uuidRules;
        }

        public void setUuidRules(List<String> uuidRules) {
            this.uuidRules = uuidRules;
        }

        public int getFactor() {
            return factor;
        }

        public void setFactor(int factor) {
            this.factor = factor;
        }

        public int getCatonTimeMs() {
            return catonTimeMs;
        }

        public void setCatonTimeMs(int catonTimeMs) {
            this.catonTimeMs = catonTimeMs;
        }

        public int getExchangeResourceTime() {
            return exchangeResourceTime;
        }

        public void setExchangeResourceTime(int exchangeResourceTime) {
            this.exchangeResourceTime = exchangeResourceTime;
        }

        public int getExchangeStreamExpire() {
            return exchangeStreamExpire;
        }

        public void setExchangeStreamExpire(int exchangeStreamExpire) {
            this.exchangeStreamExpire = exchangeStreamExpire;
        }

        public List<String> getGamePadEffectDeviceList() {
            return gamePadEffectDeviceList;
        }

        public void setGamePadEffectDeviceList(List<String> gamePadEffectDeviceList) {
            this.gamePadEffectDeviceList = gamePadEffectDeviceList;
        }

        /**
         * Underscored field names such as union_url, union_spare_address, water_url and log_url
         * are the literal JSON keys; renaming them to camel case would stop them binding.
         */
        public static class AddressBean {
            private String accessKey;
            private String accessSecret;
            private String union_url;
            private List<String> union_spare_address;
            private boolean auth;
            private String authUrl;
            private int authVer;
            /**
             * Bound from the key "isUnion"; its accessors are isIsUnion and setIsUnion, which Gson
             * does not use.
             */
            private boolean isUnion;
            private String water_url;
            private String log_url;
            private boolean needSdkRotate;

            public String getAccessKey() {
                return accessKey;
            }

            public void setAccessKey(String accessKey) {
                this.accessKey = accessKey;
            }

            public String getAccessSecret() {
                return accessSecret;
            }

            public void setAccessSecret(String accessSecret) {
                this.accessSecret = accessSecret;
            }

            public String getUnion_url() {
                return union_url;
            }

            public void setUnion_url(String union_url) {
                this.union_url = union_url;
            }

            public List<String> getUnion_spare_address() {
                return union_spare_address;
            }

            public void setUnion_spare_address(List<String> union_spare_address) {
                this.union_spare_address = union_spare_address;
            }

            public boolean isAuth() {
                return auth;
            }

            public void setAuth(boolean auth) {
                this.auth = auth;
            }

            public String getAuthUrl() {
                return authUrl;
            }

            public void setAuthUrl(String authUrl) {
                this.authUrl = authUrl;
            }

            public int getAuthVer() {
                return authVer;
            }

            public void setAuthVer(int authVer) {
                this.authVer = authVer;
            }

            public boolean isIsUnion() {
                return isUnion;
            }

            public void setIsUnion(boolean isUnion) {
                this.isUnion = isUnion;
            }

            public String getWater_url() {
                return water_url;
            }

            public void setWater_url(String water_url) {
                this.water_url = water_url;
            }

            public String getLog_url() {
                return log_url;
            }

            public void setLog_url(String log_url) {
                this.log_url = log_url;
            }

            public boolean isNeedSdkRotate() {
                return needSdkRotate;
            }

            public void setNeedSdkRotate(boolean needSdkRotate) {
                this.needSdkRotate = needSdkRotate;
            }

            @Override
            public String toString() {
                return "AddressBean{accessKey=" + accessKey + ", accessSecret=" + accessSecret + ", union_url=" + union_url + ", union_spare_address=" + union_spare_address + ", auth=" + auth + ", authUrl=" + authUrl + ", authVer=" + authVer + ", isUnion=" + isUnion + ", water_url=" + water_url + ", log_url=" + log_url + ", needSdkRotate=" + needSdkRotate + "}";
            }

        }

        /**
         * reconnectTimeout is a long, so JSON integers beyond int range still bind; the class
         * fixes no unit for it.
         */
        public static class ReconnectConfigBean {
            private String accessKey;
            private long reconnectTimeout;

            public String getAccessKey() {
                return accessKey;
            }

            public void setAccessKey(String accessKey) {
                this.accessKey = accessKey;
            }

            public long getReconnectTimeout() {
                return reconnectTimeout;
            }

            public void setReconnectTimeout(long reconnectTimeout) {
                this.reconnectTimeout = reconnectTimeout;
            }

        }

        /**
         * Nested as "condition" inside NetworkQualityBean. RTTDurationMs and RTTMax begin with
         * capitals, and JSON keys must match that case exactly, so "rttMax" would not bind. enable
         * is false when its key is absent.
         */
        public static class WeakNetCondition {
            private boolean enable;
            private String rule;
            private int durationMs;
            private int fpsDurationMs;
            private int frequency;
            private int minFps;
            private int RTTDurationMs;
            private int RTTMax;

            public boolean isEnable() {
                return enable;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }

            public String getRule() {
                return rule;
            }

            public void setRule(String rule) {
                this.rule = rule;
            }

            public int getDurationMs() {
                return durationMs;
            }

            public void setDurationMs(int durationMs) {
                this.durationMs = durationMs;
            }

            public int getFpsDurationMs() {
                return fpsDurationMs;
            }

            public void setFpsDurationMs(int fpsDurationMs) {
                this.fpsDurationMs = fpsDurationMs;
            }

            public int getFrequency() {
                return frequency;
            }

            public void setFrequency(int frequency) {
                this.frequency = frequency;
            }

            public int getMinFps() {
                return minFps;
            }

            public void setMinFps(int minFps) {
                this.minFps = minFps;
            }

            public int getRTTDurationMs() {
                return RTTDurationMs;
            }

            public void setRTTDurationMs(int RTTDurationMs) {
                this.RTTDurationMs = RTTDurationMs;
            }

            public int getRTTMax() {
                return RTTMax;
            }

            public void setRTTMax(int RTTMax) {
                this.RTTMax = RTTMax;
            }

            /**
             * Prints every field on one line, so a whole condition can be logged at once.
             */
            @Override
            public String toString() {
                return "WeakNetCondition{enable=" + enable + ", rule=" + rule + ", durationMs=" + durationMs + ", fpsDurationMs=" + fpsDurationMs + ", frequency=" + frequency + ", minFps=" + minFps + ", RTTDurationMs=" + RTTDurationMs + ", RTTMax=" + RTTMax + "}";
            }

        }

        /**
         * condition is null when its key is missing, so readers must check it before calling its
         * getters.
         */
        public static class NetworkQualityBean {
            private String accessKey;
            private long intervalTime;
            private WeakNetCondition condition;

            public String getAccessKey() {
                return accessKey;
            }

            public void setAccessKey(String accessKey) {
                this.accessKey = accessKey;
            }

            public long getIntervalTime() {
                return intervalTime;
            }

            public void setIntervalTime(long intervalTime) {
                this.intervalTime = intervalTime;
            }

            public WeakNetCondition getCondition() {
                return condition;
            }

            public void setCondition(WeakNetCondition condition) {
                this.condition = condition;
            }

        }

        /**
         * Mixes private fields that have accessors with public fields that have none. Gson binds
         * both kinds alike because it reads fields directly, so the public ones are used straight
         * off the object.
         */
        public static class QosReportConfigBean {
            private String accessKey;
            /**
             * Holds Integer objects; a JSON null element stays null in the list, and unboxing it
             * throws NullPointerException.
             */
            private List<Integer> lagLevel;
            public String detailReportUrl;
            public String periodReportUrl;
            public boolean periodReportEnable;
            public boolean detailReportEnable;
            /**
             * uuidStart and uuidEnd bind independently, and each defaults to 0 when absent.
             */
            public int uuidStart;
            public int uuidEnd;
            /**
             * Separate from uuidStart and uuidEnd, and null when absent.
             */
            public List<Integer> uuidLists;
            public int rttMaxPercent;
            public int period;

            public String getAccessKey() {
                return accessKey;
            }

            public void setAccessKey(String accessKey) {
                this.accessKey = accessKey;
            }

            public List<Integer> getLagLevel() {
                return lagLevel;
            }

            public void setLagLevel(List<Integer> lagLevel) {
                this.lagLevel = lagLevel;
            }

        }
    }
}
