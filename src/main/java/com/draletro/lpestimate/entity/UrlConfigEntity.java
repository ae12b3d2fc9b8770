package com.draletro.lpestimate.entity;

import java.util.List;

/**
 * Gson model of the speed-test configuration: {"ret":{"code":0},"speed_test":{"urls":[...],"point":"..."}}.
 */
public class UrlConfigEntity {
    public Ret ret;
    public SpeedTest speed_test;

    public static class Ret {
        public int code;
    }

    public static class SpeedTest {
        public List<String> urls;
        public String point;
    }
}
