/*
 * Flattens the servlet request's parameters into a map of strings.
 */
package com.zalmevel.seconddev.cm.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求参数
 */
public class ParamUtil {

    /** 请求参数转为 Map；同名多值时以逗号连接 */
    public static Map<String, Object> request2Map(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<>();
        // Each value array is joined with commas, so a=1&a=2 gives a -> "1,2", while a single
        // value is stored unchanged.
        request.getParameterMap().forEach((k, v) -> map.put(k, String.join(",", v)));
        return map;
    }
}
