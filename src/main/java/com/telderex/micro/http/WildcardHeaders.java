/*
 * Header map whose pattern is the public wildcard field, which is "*" unless reassigned.
 */
package com.telderex.micro.http;

/**
 * 默认模式为 "*" 的头
 */
public class WildcardHeaders extends HeaderMap implements Headers, ContentAccessor {

    public String wildcard = "*";

    @Override
    public String getPattern() {
        return wildcard;
    }


}
