/*
 * Gson beans for the union apply or release reply: a ret status plus a body with ids, a token, the
 * access point with spare addresses, and game, client, dial-point and queue info. Field names must
 * match the JSON keys as written, and absent keys leave defaults of 0 or null.
 * AccessInfoBean.SpareAddressBean is also the element type of
 * ARLEntity.Apply_ret.Access_info.spare_address, so this file fixes that shape for both.
 */
package com.draletro.core.datacenter.entity;

import java.util.List;

/**
 * Reply of the union apply / release (Gson): the area access point, the flow ids and the queue.
 */
public class AreaAccessInfo {
    /**
     * ret and body are parsed independently; either is null after parsing if its key is absent.
     */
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
         * int code, 0 when absent, which cannot be told apart from a reply that sends 0.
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
        /**
         * flow_id is a string while uuid and uid are long and gid and ugid are int; a number too
         * large for an int field makes Gson fail the whole parse.
         */
        private String flow_id;
        private long uuid;
        private long uid;
        private int gid;
        private int ugid;
        /**
         * token kept as received; nothing here reads or checks it.
         */
        private String token;
        private AccessInfoBean access_info;
        /**
         * game_info, client_info and queue_info are each null when the reply omits them.
         */
        private GameInfo game_info;
        private ClientInfo client_info;
        /**
         * The key is dialpoint in lower case, matching the field name, not the class name
         * DialPoint.
         */
        private DialPoint dialpoint;
        private QueueInfo queue_info;

        public String getFlow_id() {
            return flow_id;
        }

        public void setFlow_id(String flow_id) {
            this.flow_id = flow_id;
        }

        public long getUuid() {
            return uuid;
        }

        public void setUuid(long uuid) {
            this.uuid = uuid;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public int getGid() {
            return gid;
        }

        public void setGid(int gid) {
            this.gid = gid;
        }

        public int getUgid() {
            return ugid;
        }

        public void setUgid(int ugid) {
            this.ugid = ugid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public AccessInfoBean getAccess_info() {
            return access_info;
        }

        public void setAccess_info(AccessInfoBean access_info) {
            this.access_info = access_info;
        }

        public GameInfo getGame_info() {
            return game_info;
        }

        public void setGame_info(GameInfo game_info) {
            this.game_info = game_info;
        }

        public ClientInfo getClient_info() {
            return client_info;
        }

        public void setClient_info(ClientInfo client_info) {
            this.client_info = client_info;
        }

        public DialPoint getDialpoint() {
            return dialpoint;
        }

        public void setDialpoint(DialPoint dialpoint) {
            this.dialpoint = dialpoint;
        }

        public QueueInfo getQueue_info() {
            return queue_info;
        }

        public void setQueue_info(QueueInfo queue_info) {
            this.queue_info = queue_info;
        }

        /**
         * Primary access point as one IPv4 address and int port, plus an idc string and a list of
         * spare address and port pairs.
         */
        public static class AccessInfoBean {
            private int area_type;
            /**
             * idc is only here; ARLEntity.Apply_ret.Access_info has the same fields minus idc.
             */
            private String idc;
            private String access_ipv4_address;
            private int access_ipv4_port;
            /**
             * Null, not empty, when the key is absent; iterate only after a null check.
             */
            private List<SpareAddressBean> spare_address;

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

            public String getAccess_ipv4_address() {
                return access_ipv4_address;
            }

            public void setAccess_ipv4_address(String access_ipv4_address) {
                this.access_ipv4_address = access_ipv4_address;
            }

            public int getAccess_ipv4_port() {
                return access_ipv4_port;
            }

            public void setAccess_ipv4_port(int access_ipv4_port) {
                this.access_ipv4_port = access_ipv4_port;
            }

            public List<SpareAddressBean> getSpare_address() {
                return spare_address;
            }

            public void setSpare_address(List<SpareAddressBean> spare_address) {
                this.spare_address = spare_address;
            }

            /**
             * Each spare holds its own address and port, unlike ARLEntity.Spare_resource_address,
             * which has no port.
             */
            public static class SpareAddressBean {
                private String access_ipv4_address;
                private int access_ipv4_port;

                public String getAccess_ipv4_address() {
                    return access_ipv4_address;
                }

                public void setAccess_ipv4_address(String access_ipv4_address) {
                    this.access_ipv4_address = access_ipv4_address;
                }

                public int getAccess_ipv4_port() {
                    return access_ipv4_port;
                }

                public void setAccess_ipv4_port(int access_ipv4_port) {
                    this.access_ipv4_port = access_ipv4_port;
                }

            }
        }

        public static class GameInfo {
            /**
             * int here, a String in ARLEntity.Apply_ret.Game_info; a quoted non-numeric roomid in
             * JSON would fail this parse.
             */
            private int roomid;

            public int getRoomid() {
                return roomid;
            }

            public void setRoomid(int roomid) {
                this.roomid = roomid;
            }

        }

        /**
         * Five location and provider strings, each null when absent; unlike
         * DialPointEntity.BodyBean.ClientInfo it has an address but no ipAddress.
         */
        public static class ClientInfo {
            private String isp;
            private String city;
            private String country;
            private String province;
            private String address;

            public String getIsp() {
                return isp;
            }

            public void setIsp(String isp) {
                this.isp = isp;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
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

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

        }

        /**
         * Carries only a url; a different class from DialPointEntity.BodyBean.DialPoint, which has
         * ip, port, area_type and idc.
         */
        public static class DialPoint {
            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

        }

        /**
         * Queue position as a session id, an address and port, and int rank, total and ewtime.
         */
        public static class QueueInfo {
            private String session_id;
            private String address;
            /**
             * port is a String here but an int in AccessInfoBean, so a value moved between them
             * needs a conversion.
             */
            private String port;
            /**
             * rank, total and ewtime default to 0 when absent, the same as a real 0.
             */
            private int rank;
            private int total;
            private int ewtime;

            public String getSession_id() {
                return session_id;
            }

            public void setSession_id(String session_id) {
                this.session_id = session_id;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getPort() {
                return port;
            }

            public void setPort(String port) {
                this.port = port;
            }

            public int getRank() {
                return rank;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }

            public int getTotal() {
                return total;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public int getEwtime() {
                return ewtime;
            }

            public void setEwtime(int ewtime) {
                this.ewtime = ewtime;
            }

        }
    }
}
