// Stands in for the host platform.
package com.zalmevel.common.util.http;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import java.util.Map;

/**
 * Stand-in for the host platform: an HTTP request built step by step and sent with execute().
 */
public class WeaHttpUtil {

    private final HttpRequest request;

    private WeaHttpUtil(HttpRequest request) {
        this.request = request;
    }

    public static WeaHttpUtil createPost(String url) {
        return new WeaHttpUtil(HttpUtil.createPost(url));
    }

    /** Sends these values as the form body. */
    public WeaHttpUtil form(Map<String, Object> form) {
        request.form(form);
        return this;
    }

    public WeaHttpResponse execute() {
        return new WeaHttpResponse(request.execute());
    }
}
