/*
 * Sends form POST requests on a small shared thread pool and passes each outcome to a callback the
 * caller supplies. The caller's thread only builds the parameter list and submits the task. The
 * pooled thread builds the request, executes it with the client from SynHttpClientHelper, fills an
 * AsyncHttpResponseWrapper and calls the callback.
 */
package com.zalmevel.seconddev.cm.netmanage.httpclient;

import com.zalmevel.seconddev.cm.netmanage.httpclient.callback.HttpCallback;
import com.zalmevel.seconddev.cm.netmanage.httpclient.entity.AsyncHttpResponseWrapper;
import com.zalmevel.seconddev.cm.netmanage.httpclient.helper.SynHttpClientHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 经连接池异步发送请求，答复交给回调
 */
public class HttpClientUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpClientUtil.class);

    /**
     * Four fixed threads are shared by all calls, and any further tasks wait in the pool's
     * unbounded queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    /**
     * 异步以表单 POST 参数；提交成功即返回 true，请求完成后以状态码和正文调用 callback，
     * 请求失败时状态码为 -1、正文为异常信息
     */
    public static Boolean executeAsyncPostParamForMap(String url, Map<String, String> params, HttpCallback callback) {
        List<NameValuePair> pairs = new ArrayList<>();
        // A null params map throws NullPointerException here, before the try, so it reaches the
        // caller instead of giving false.
        params.forEach((k, v) -> pairs.add(new BasicNameValuePair(k, v)));
        try {
            EXECUTOR.submit(() -> {
                AsyncHttpResponseWrapper wrapper = new AsyncHttpResponseWrapper();
                HttpPost post = new HttpPost(url);
                try {
                    post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                    try (CloseableHttpResponse response = SynHttpClientHelper.getHttpClient().execute(post)) {
                        wrapper.setStatusCode(response.getStatusLine().getStatusCode());
                        // The body is read inside try-with-resources, so the response is closed
                        // after it is consumed and the connection goes back to the pool.
                        wrapper.setRespStr(EntityUtils.toString(response.getEntity(), "UTF-8"));
                    }
                } catch (Exception e) {
                    log.error("post {} failed", url, e);
                    // Example: a refused connection gives status -1 and the exception text as the
                    // body, and the callback still runs.
                    wrapper.setStatusCode(-1);
                    wrapper.setRespStr(e.getMessage());
                }
                // The Future that submit returns is discarded, so nothing sees the callback's
                // result or any exception it throws.
                return callback.run(wrapper);
            });
            return true;
        } catch (RuntimeException e) {
            log.error("submit {} failed", url, e);
            return false;
        }
    }
}
