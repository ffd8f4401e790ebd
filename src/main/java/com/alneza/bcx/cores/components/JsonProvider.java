/*
 * Wraps fastjson in a Spring bean so callers can turn any object into a JSON string and parse JSON
 * back into a given class.
 */
package com.alneza.bcx.cores.components;

import com.alibaba.fastjson.JSON;

import org.springframework.stereotype.Component;

/**
 * JSON 序列化
 */
@Component
public class JsonProvider {

    public String toJson(Object value) {
        return JSON.toJSONString(value);
    }

    public <T> T toObject(String json, Class<T> tClass) {
        return JSON.parseObject(json, tClass);
    }
}
