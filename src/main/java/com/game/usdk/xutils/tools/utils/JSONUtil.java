/*
 * Serializes any object with fastjson, writing null string fields as "" and null number fields as
 * 0 instead of leaving them out.
 */
package com.game.usdk.xutils.tools.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * 该类为fastjson的一个简单包装类
 */
public class JSONUtil {
    /**
     * 把任何对象转换为json,为null的字符串写为空串,为null的数字写为0
     *
     * @param object 待序列化的对象
     * @return json字符串
     */
    public static String toJSONString(Object object) {
        return JSON.toJSONString(object, SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteNullNumberAsZero);

    }


}
