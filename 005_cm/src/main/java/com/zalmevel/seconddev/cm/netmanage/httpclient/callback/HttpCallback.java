/*
 * Single-method callback that receives an AsyncHttpResponseWrapper carrying a response body and
 * status code, and returns a boolean.
 */
package com.zalmevel.seconddev.cm.netmanage.httpclient.callback;

import com.zalmevel.seconddev.cm.netmanage.httpclient.entity.AsyncHttpResponseWrapper;

public interface HttpCallback {
    boolean run(AsyncHttpResponseWrapper asyncHttpResponseWrapper);
}
