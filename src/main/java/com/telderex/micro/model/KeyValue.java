/*
 * Mutable pair of a string key and a string value.
 */
package com.telderex.micro.model;

/**
 * 键值对格式
 *
 */
public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
