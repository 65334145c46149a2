package com.dalrafen.washer.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    /** The object read from json, or null when json is empty or not of that shape. */
    public static <T> T parseJson(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
