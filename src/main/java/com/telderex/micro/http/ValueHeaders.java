package com.telderex.micro.http;

/**
 * 带值头定义
 */
public interface ValueHeaders extends Headers, ValueProvider {
}
