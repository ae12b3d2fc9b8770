/*
 * Mirrors the union queue poll reply that Gson fills by field name: ret carries the result code
 * and message, and body carries the queue state. Either part is null when the reply omits it, so
 * callers check for null before reading.
 */
package com.draletro.core.datacenter.entity;

/**
 * Reply of the union queue poll (Gson).
 */
public class UnionQueueInfo {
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
         * code reads 0 when the reply omits it, the same as an explicit 0.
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
    /**
     * Queue state for this poll, with field names that are the JSON keys, such as queue_flag and
     * seg_interval.
     */
    public static class BodyBean {
        /**
         * All int fields read 0 when absent; flow_id is the only string and reads null.
         */
        private int queue_flag;
        private int seg_interval;
        private int rank;
        private int total;
        private int ewtime;
        private String flow_id;

        public int getQueue_flag() {
            return queue_flag;
        }

        public void setQueue_flag(int queue_flag) {
            this.queue_flag = queue_flag;
        }

        public int getSeg_interval() {
            return seg_interval;
        }

        public void setSeg_interval(int seg_interval) {
            this.seg_interval = seg_interval;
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

        public String getFlow_id() {
            return flow_id;
        }

        public void setFlow_id(String flow_id) {
            this.flow_id = flow_id;
        }

    }
}
