/*
 * Integer codes for the install mode stored in GConfig; 0 means none.
 */
package com.telderex.micro.config;

/**
 * 安装方式配置
 */
public class MicroType {

    public static final int NOTHING = 0;
    public static final int ONE_INSTALL = 1;
    public static final int TWO_INSTALL = 2;
    public static final int ONLY_CLOUD = 3;
}
