package com.telderex.micro.http;

import java.util.Iterator;

/**
 * 头定义
 */
public interface Headers {
    /**
     * 是否包含
     * @param key 头
     * @return true 包含
     */
    boolean contains(String key);

    /**
     * 根据key获取头
     * @param key 头
     * @return 值
     */
    String getHeader(String key);

    /**
     * 返回所有key
     * @return key
     */
    Iterator<String> keys();

    /**
     * 返回body
     * @return 体
     */
    byte[] getBody();
}
