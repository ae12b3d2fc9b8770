/*
 * Headers backed by a case-insensitive TreeMap that callers fill directly through the public map
 * field; getBody always returns null.
 */
package com.telderex.micro.http;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * 头实现类
 */
public class HeaderMap implements Headers {
    public TreeMap<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    @Override
    public boolean contains(String key) {
        return map.containsKey(key);
    }

    @Override
    public String getHeader(String key) {
        // A missing key returns an empty string, not null, so use contains to tell an absent
        // header from an empty value.
        String value = map.get(key);
        return (value == null) ? "" : value;
    }

    @Override
    public Iterator<String> keys() {
        // Keys come in case-insensitive sorted order, and the iterator cannot remove entries.
        return Collections.unmodifiableSet(map.keySet()).iterator();
    }

    @Override
    public byte[] getBody() {
        return null;
    }

}
