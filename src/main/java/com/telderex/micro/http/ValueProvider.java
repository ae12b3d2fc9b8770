/*
 * Headers that also supply one string value via getValue.
 */
package com.telderex.micro.http;

/**
 * 带值定义
 */
public interface ValueProvider extends Headers {
    String getValue();
}
