// Stands in for the host platform.
package com.zalmevel.framework.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform: JSON reading and writing.
 */
public class JsonUtil {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    /** The JSON object's members, each converted to the value type; null for blank text. */
    public static <V> Map<String, V> parseMap(String json, Class<V> valueType) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        JSONObject object = JSON.parseObject(json);
        Map<String, V> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            map.put(entry.getKey(), object.getObject(entry.getKey(), valueType));
        }
        return map;
    }

    /** An object's properties (or a JSON text's members), each converted to the value type; null for null. */
    public static <V> Map<String, V> parseMap(Object value, Class<V> valueType) {
        if (value == null || value instanceof String) {
            return parseMap((String) value, valueType);
        }
        return parseMap(toJsonString(value), valueType);
    }
}
