/*
 * Headers that also expose a pattern string through getPattern.
 */
package com.telderex.micro.http;

/**
 * 内容访问器定义
 */
public interface ContentAccessor extends Headers {
    String getPattern();
}
