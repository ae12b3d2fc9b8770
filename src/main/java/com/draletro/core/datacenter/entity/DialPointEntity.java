/*
 * Gson beans for the dial-points reply: ret status, then a body with this client's location and a
 * list of points to measure. Body keys are camelCase, clientInfo and dialPoints, while DialPoint
 * fields stay snake_case, so each must match its JSON key exactly. CacheIpRttBean copies
 * ClientInfo into each cached sample.
 */
package com.draletro.core.datacenter.entity;

import java.util.List;

/**
 * Reply of the dial-points request (Gson): this client and the addresses to measure.
 */
public class DialPointEntity {
    private RetBean ret;
    private BodyBean body;

    public RetBean getRet() {
        return ret;
    }

    public void setRet(RetBean ret) {
        this.ret = ret;
    }

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class RetBean {
        /**
         * code is 0 when absent, like the other ret beans.
         */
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
    public static class BodyBean {
        private ClientInfo clientInfo;
        /**
         * Null when the key is absent; an empty list and a missing one both give no points, but
         * only the missing one needs a null check.
         */
        private List<DialPoint> dialPoints;

        public ClientInfo getClientInfo() {
            return clientInfo;
        }

        public void setClientInfo(ClientInfo clientInfo) {
            this.clientInfo = clientInfo;
        }

        public List<DialPoint> getDialPoints() {
            return dialPoints;
        }

        public void setDialPoints(List<DialPoint> dialPoints) {
            this.dialPoints = dialPoints;
        }

        /**
         * Its five strings are read by the CacheIpRttBean constructor, which stores ipAddress as
         * client_ip.
         */
        public static class ClientInfo {
            private String ipAddress;
            private String isp;
            private String country;
            private String province;
            private String city;

            public String getIpAddress() {
                return ipAddress;
            }

            public void setIpAddress(String ipAddress) {
                this.ipAddress = ipAddress;
            }

            public String getIsp() {
                return isp;
            }

            public void setIsp(String isp) {
                this.isp = isp;
            }

            public String getCountry() {
                return country;
            }

            public void setCountry(String country) {
                this.country = country;
            }

            public String getProvince() {
                return province;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

        }
        /**
         * One point to measure; same simple name as AreaAccessInfo.BodyBean.DialPoint, which holds
         * only a url, so imports must pick the right one.
         */
        public static class DialPoint {
            private String ip;
            private int port;
            /**
             * area_type and idc are not copied by the CacheIpRttBean constructor, so they need
             * setting on the cached bean separately.
             */
            private int area_type;
            private String idc;

            public String getIp() {
                return ip;
            }

            public void setIp(String ip) {
                this.ip = ip;
            }

            public int getPort() {
                return port;
            }

            public void setPort(int port) {
                this.port = port;
            }

            public int getArea_type() {
                return area_type;
            }

            public void setArea_type(int area_type) {
                this.area_type = area_type;
            }

            public String getIdc() {
                return idc;
            }

            public void setIdc(String idc) {
                this.idc = idc;
            }

            @Override
            public String toString() {
                // With nothing parsed it prints DialPoint{ip=null, port=0, area_type=0, idc=null}.
                return "DialPoint{ip=" + ip + ", port=" + port + ", area_type=" + area_type + ", idc=" + idc + "}";
            }

        }
    }
}
