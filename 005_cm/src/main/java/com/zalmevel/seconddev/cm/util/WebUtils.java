/*
 * Classifies a request as coming from a mobile client or a PC, based on its User-Agent header.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.teams.client.Client;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求相关的工具
 */
public class WebUtils {

    /** 按 User-Agent 判断请求来自移动端还是 PC */
    public static Client getClient(HttpServletRequest request) {
        String agent = Util.null2String(request.getHeader("User-Agent")).toLowerCase();
        // The agent is lowercased before substring matching, and a missing header becomes empty
        // text, which gives Client.pc.
        return agent.contains("mobile") || agent.contains("android") || agent.contains("iphone") ? Client.mobile : Client.pc;
    }
}
