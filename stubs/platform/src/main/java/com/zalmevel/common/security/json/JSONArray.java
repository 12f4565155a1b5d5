// Stands in for the host platform.
package com.zalmevel.common.security.json;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: a JSON array that prints as JSON.
 */
public class JSONArray extends ArrayList<Object> {

    /** The array that the JSON text (or list) stands for. */
    public static JSONArray fromObject(Object source) {
        JSONArray array = new JSONArray();
        List<Object> list = source instanceof String ? JSON.parseArray((String) source) : (List<Object>) JSON.toJSON(source);
        if (list != null) {
            array.addAll(list);
        }
        return array;
    }

    /** The element at the index as a JSON object. */
    public JSONObject getJSONObject(int index) {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        JSONObject object = new JSONObject();
        object.putAll((Map<String, Object>) value);
        return object;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
