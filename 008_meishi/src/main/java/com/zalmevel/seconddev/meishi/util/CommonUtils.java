/*
 * Turns a servlet request's parameters into a map holding one value per parameter name.
 */
package com.zalmevel.seconddev.meishi.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

@Component
public class CommonUtils {

    /**
     * 请求参数转为键值对：每个参数名对应其（第一个）值
     */
    public Map<String, Object> requestToMap(HttpServletRequest request) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        Enumeration<String> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            // For ?a=1&a=2 the map gets a=1 only, since getParameter gives just the first value.
            paramMap.put(name, request.getParameter(name));
        }
        return paramMap;
    }
}
