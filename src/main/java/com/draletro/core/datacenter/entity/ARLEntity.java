/*
 * Gson beans for a direct launch: the outer class holds the device id and three replies still as
 * JSON strings, and the static nested classes are named after and shaped for the apply and
 * resource replies. Gson maps JSON keys to field names as written, so the snake_case names must
 * match the keys and cannot be renamed without an annotation. Keys that are absent leave fields at
 * their defaults, 0 for numbers and null for strings, lists and objects. There is no nested class
 * for launch_ret.
 */
package com.draletro.core.datacenter.entity;

import java.util.List;

/**
 * The decoded init_params of a direct launch (Gson): the device id and the apply, resource and launch replies as JSON strings.
 */
public class ARLEntity {
    /**
     * Device id as a string; it stays null if init_params lack the key.
     */
    private String dev_id;
    /**
     * Kept as a raw JSON string, so it needs a second parse into Apply_ret before its fields can
     * be read.
     */
    private String apply_ret;
    private String resource_ret;
    /**
     * Also a raw string; no launch reply class is declared here.
     */
    private String launch_ret;

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getApply_ret() {
        return apply_ret;
    }

    public void setApply_ret(String apply_ret) {
        this.apply_ret = apply_ret;
    }

    public String getResource_ret() {
        return resource_ret;
    }

    public void setResource_ret(String resource_ret) {
        this.resource_ret = resource_ret;
    }

    public String getLaunch_ret() {
        return launch_ret;
    }

    public void setLaunch_ret(String launch_ret) {
        this.launch_ret = launch_ret;
    }

    /**
     * Apply reply shape: uuid, uid, flow_id, gid and token, plus the nested game and access info.
     */
    public static class Apply_ret {
        /**
         * uuid and uid are long while gid is int; a JSON number past the int range makes the parse
         * into gid fail.
         */
        private long uuid;
        private long uid;
        private String flow_id;
        private int gid;
        /**
         * token is stored as received; nothing here checks or expires it.
         */
        private String token;
        private Game_info game_info;
        private Access_info access_info;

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

        public String getFlow_id() {
            return flow_id;
        }

        public void setFlow_id(String flow_id) {
            this.flow_id = flow_id;
        }

        public int getGid() {
            return gid;
        }

        public void setGid(int gid) {
            this.gid = gid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public Game_info getGame_info() {
            return game_info;
        }

        public void setGame_info(Game_info game_info) {
            this.game_info = game_info;
        }

        public Access_info getAccess_info() {
            return access_info;
        }

        public void setAccess_info(Access_info access_info) {
            this.access_info = access_info;
        }

        /**
         * roomid is a String here but an int in AreaAccessInfo.BodyBean.GameInfo, so a value moved
         * between the two needs a conversion.
         */
        public static class Game_info {
            private String roomid;

            public String getRoomid() {
                return roomid;
            }

            public void setRoomid(String roomid) {
                this.roomid = roomid;
            }

        }
        /**
         * Same access fields as AreaAccessInfo.BodyBean.AccessInfoBean minus idc.
         */
        public static class Access_info {
            /**
             * area_type and access_ipv4_port are ints, 0 when absent, so a port of 0 means the key
             * was missing or sent as 0.
             */
            private int area_type;
            private String access_ipv4_address;
            private int access_ipv4_port;
            /**
             * Reuses the SpareAddressBean of AreaAccessInfo, so both replies share one element
             * shape and a change to that bean changes this parse too.
             */
            private List<AreaAccessInfo.BodyBean.AccessInfoBean.SpareAddressBean> spare_address;

            public int getArea_type() {
                return area_type;
            }

            public void setArea_type(int area_type) {
                this.area_type = area_type;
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

            public List<AreaAccessInfo.BodyBean.AccessInfoBean.SpareAddressBean> getSpare_address() {
                return spare_address;
            }

            public void setSpare_address(List<AreaAccessInfo.BodyBean.AccessInfoBean.SpareAddressBean> spare_address) {
                this.spare_address = spare_address;
            }

        }
    }
    /**
     * Resource reply shape: the game resource addresses and sessions, the decode settings, raw
     * game info and an int remaining hold duration.
     */
    public static class Resource_ret {
        private Game_resource game_resource;
        private Decode_info decode_info;
        /**
         * This Game_info is Resource_ret.Game_info with raw_info, a different class from
         * Apply_ret.Game_info with roomid; code naming either must qualify it.
         */
        private Game_info game_info;
        private int remain_hold_duration;

        public Game_resource getGame_resource() {
            return game_resource;
        }

        public void setGame_resource(Game_resource game_resource) {
            this.game_resource = game_resource;
        }

        public Decode_info getDecode_info() {
            return decode_info;
        }

        public void setDecode_info(Decode_info decode_info) {
            this.decode_info = decode_info;
        }

        public Game_info getGame_info() {
            return game_info;
        }

        public void setGame_info(Game_info game_info) {
            this.game_info = game_info;
        }

        public int getRemain_hold_duration() {
            return remain_hold_duration;
        }

        public void setRemain_hold_duration(int remain_hold_duration) {
            this.remain_hold_duration = remain_hold_duration;
        }

        public static class Game_info {
            /**
             * raw_info stays a string, so any structure inside it needs its own parse.
             */
            private String raw_info;

            public String getRaw_info() {
                return raw_info;
            }

            public void setRaw_info(String raw_info) {
                this.raw_info = raw_info;
            }

        }
        /**
         * Four int decode settings; an absent key reads as 0, which callers cannot tell apart from
         * an explicit 0.
         */
        public static class Decode_info {
            private int decode_type;
            private int decode_fps;
            private int stream_type;
            private int rtc_render_type;

            public int getDecode_type() {
                return decode_type;
            }

            public void setDecode_type(int decode_type) {
                this.decode_type = decode_type;
            }

            public int getDecode_fps() {
                return decode_fps;
            }

            public void setDecode_fps(int decode_fps) {
                this.decode_fps = decode_fps;
            }

            public int getStream_type() {
                return stream_type;
            }

            public void setStream_type(int stream_type) {
                this.stream_type = stream_type;
            }

            public int getRtc_render_type() {
                return rtc_render_type;
            }

            public void setRtc_render_type(int rtc_render_type) {
                this.rtc_render_type = rtc_render_type;
            }

        }
    }
    /**
     * Declared at the top level of ARLEntity, not inside Resource_ret, though
     * Resource_ret.game_resource is its only use here.
     */
    public static class Game_resource {
        private String a_session_id;
        private String v_session_id;
        /**
         * control_info_url is kept as a plain string with no URL checks.
         */
        private String control_info_url;
        /**
         * vpad_total and vmid are long, so values past the int range parse here.
         */
        private long vpad_total;
        /**
         * resource_domain sits beside separate IPv4 and IPv6 address strings; nothing here chooses
         * among them.
         */
        private String resource_domain;
        private long vmid;
        private String flow_session_id;
        /**
         * Only the IPv4 side has a port value; resource_ipv6_address comes without one.
         */
        private int resource_ipv4_portseg;
        private String resource_ipv4_address;
        private String resource_ipv6_address;
        /**
         * Null when the key is absent rather than empty, so callers must check before iterating.
         */
        private List<Spare_resource_address> spare_resource_address;

        public String getA_session_id() {
            return a_session_id;
        }

        public void setA_session_id(String a_session_id) {
            this.a_session_id = a_session_id;
        }

        public String getV_session_id() {
            return v_session_id;
        }

        public void setV_session_id(String v_session_id) {
            this.v_session_id = v_session_id;
        }

        public String getControl_info_url() {
            return control_info_url;
        }

        public void setControl_info_url(String control_info_url) {
            this.control_info_url = control_info_url;
        }

        public long getVpad_total() {
            return vpad_total;
        }

        public void setVpad_total(long vpad_total) {
            this.vpad_total = vpad_total;
        }

        public String getResource_domain() {
            return resource_domain;
        }

        public void setResource_domain(String resource_domain) {
            this.resource_domain = resource_domain;
        }

        public long getVmid() {
            return vmid;
        }

        public void setVmid(long vmid) {
            this.vmid = vmid;
        }

        public String getFlow_session_id() {
            return flow_session_id;
        }

        public void setFlow_session_id(String flow_session_id) {
            this.flow_session_id = flow_session_id;
        }

        public int getResource_ipv4_portseg() {
            return resource_ipv4_portseg;
        }

        public void setResource_ipv4_portseg(int resource_ipv4_portseg) {
            this.resource_ipv4_portseg = resource_ipv4_portseg;
        }

        public String getResource_ipv4_address() {
            return resource_ipv4_address;
        }

        public void setResource_ipv4_address(String resource_ipv4_address) {
            this.resource_ipv4_address = resource_ipv4_address;
        }

        public String getResource_ipv6_address() {
            return resource_ipv6_address;
        }

        public void setResource_ipv6_address(String resource_ipv6_address) {
            this.resource_ipv6_address = resource_ipv6_address;
        }

        public List<Spare_resource_address> getSpare_resource_address() {
            return spare_resource_address;
        }

        public void setSpare_resource_address(List<Spare_resource_address> spare_resource_address) {
            this.spare_resource_address = spare_resource_address;
        }

    }
    /**
     * Spare entries hold only IPv4 and IPv6 address strings, no port, and either may be null when
     * its key is absent.
     */
    public static class Spare_resource_address {
        private String resource_ipv4_address;
        private String resource_ipv6_address;

        public String getResource_ipv4_address() {
            return resource_ipv4_address;
        }

        public void setResource_ipv4_address(String resource_ipv4_address) {
            this.resource_ipv4_address = resource_ipv4_address;
        }

        public String getResource_ipv6_address() {
            return resource_ipv6_address;
        }

        public void setResource_ipv6_address(String resource_ipv6_address) {
            this.resource_ipv6_address = resource_ipv6_address;
        }

    }
}
