/*
 * Holds one HTTP response as its body text and numeric status code, with helpers that test for
 * status 200 and parse the body with fastjson.
 */
package com.zalmevel.seconddev.cm.netmanage.httpclient.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class AsyncHttpResponseWrapper {
    private String respStr;
    private int statusCode;

    public String getRespStr() {
        return respStr;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setRespStr(String respStr) {
        this.respStr = respStr;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Only exactly 200 counts, so 201 or 204 return false.
     */
    public boolean isSuccessStatus() {
        return getStatusCode() == 200;
    }

    public JSONObject getRespJsonResult() {
        return JSON.parseObject(getRespStr());
    }
}
