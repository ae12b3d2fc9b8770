package com.telderex.micro.tag;

/**
 * 标签值定义
 */
public interface TagValue {
    /**
     * 复制值
     * @return 复制值
     */
    TagValue copy();

    /**
     * tags是否匹配
     * @param tags 标签
     * @return true 匹配当前标签
     */
    boolean matches(String tags);

    /**
     * 获取标签值
     * @return 标签值
     */
    String getValue();

    /**
     * Redeclared so implementations document that toString is the tag value.
     */
    @Override
    String toString();
}
