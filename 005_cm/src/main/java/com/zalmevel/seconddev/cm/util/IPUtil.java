/*
 * Finds a request's client address: the first entry of X-Forwarded-For when that header holds a
 * value, otherwise the connection's remote address.
 */
package com.zalmevel.seconddev.cm.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求来源的 IP
 */
public class IPUtil {

    /** 经代理转发时取 X-Forwarded-For 的第一个地址，否则取连接的地址 */
    public static String getIpAddr(HttpServletRequest request) {
        String ip = Util.null2String(request.getHeader("X-Forwarded-For")).trim();
        if (ip.isEmpty() || "unknown".equalsIgnoreCase(ip)) {
            return request.getRemoteAddr();
        }
        // "a, b" gives "a"; a single address is returned trimmed.
        return ip.split(",")[0].trim();
    }
}
