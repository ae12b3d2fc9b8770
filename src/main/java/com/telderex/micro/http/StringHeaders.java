/*
 * Header map that also carries one public string value.
 */
package com.telderex.micro.http;

/**
 * 带字符串值的头
 */
public class StringHeaders extends HeaderMap implements ValueHeaders {
    public String value;

    @Override
    public String getValue() {
        return value;
    }


}
