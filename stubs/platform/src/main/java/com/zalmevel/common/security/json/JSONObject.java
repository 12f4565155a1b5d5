// Stands in for the host platform.
package com.zalmevel.common.security.json;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform: a JSON object: a map of names to values that prints as JSON.
 */
public class JSONObject extends LinkedHashMap<String, Object> {

    /** The object that the JSON text (or bean, or map) stands for. */
    public static JSONObject fromObject(Object source) {
        JSONObject object = new JSONObject();
        Map<String, Object> map = source instanceof String ? JSON.parseObject((String) source) : (Map<String, Object>) JSON.toJSON(source);
        if (map != null) {
            object.putAll(map);
        }
        return object;
    }

    /** The value as text, "" where it is missing. */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? "" : value.toString();
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
