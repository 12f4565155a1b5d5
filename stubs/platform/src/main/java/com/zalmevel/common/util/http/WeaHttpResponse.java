// Stands in for the host platform.
package com.zalmevel.common.util.http;

import cn.hutool.http.HttpResponse;

/**
 * Stand-in for the host platform: the answer to a {@link WeaHttpUtil} request.
 */
public class WeaHttpResponse {

    private final HttpResponse response;

    WeaHttpResponse(HttpResponse response) {
        this.response = response;
    }

    public int getStatus() {
        return response.getStatus();
    }

    public String body() {
        return response.body();
    }
}
