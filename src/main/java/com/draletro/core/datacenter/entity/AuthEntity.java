/*
 * Auth reply bean that reads only ret; Gson skips any other keys, and code stays 0 with msg null
 * if ret lacks them.
 */
package com.draletro.core.datacenter.entity;

/**
 * Reply of the auth request (Gson).
 */
public class AuthEntity {
    /**
     * Null when the reply has no ret key.
     */
    private RetBean ret;

    public RetBean getRet() {
        return ret;
    }

    public void setRet(RetBean ret) {
        this.ret = ret;
    }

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
}
