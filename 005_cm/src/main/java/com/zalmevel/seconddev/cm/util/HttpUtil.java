/*
 * Sends HTTP POST requests with HttpURLConnection and returns the response body as UTF-8 text.
 * sendPost builds a URL-encoded form, postJson sends a ready JSON string, and
 * doHttpWithNoEncryptKey takes the address out of the parameter map before calling sendPost. All
 * three end in the private post, which returns an empty string for any status other than 200.
 */
package com.zalmevel.seconddev.cm.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 调用申请服务器等外部接口：表单 POST 与 JSON POST，返回响应正文；非 200 时为空串
 */
public class HttpUtil {

    /** 表单 POST，参数值按文本提交 */
    public static String sendPost(String url, Map<String, Object> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are percent-encoded as UTF-8 in the map's iteration order; for
            // example a = "x y" and b = null become a=x+y&b=.
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(Util.null2String(e.getValue()), "UTF-8"));
        }
        return post(url, body.toString(), "application/x-www-form-urlencoded;charset=UTF-8", null);
    }

    public static String postJson(String url, String json, Map<String, String> headers) throws IOException {
        return post(url, json, "application/json;charset=UTF-8", headers);
    }

    /** map 中的 url 为地址，其余为表单参数；不附加加密串 */
    public static String doHttpWithNoEncryptKey(Map<String, Object> map) throws IOException {
        // The copy means removing "url" leaves the caller's map intact; a missing url becomes an
        // empty string, which new URL rejects with a MalformedURLException.
        Map<String, Object> params = new HashMap<>(map);
        String url = Util.null2String(params.remove("url"));
        return sendPost(url, params);
    }

    private static String post(String url, String body, String contentType, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // Connecting may take up to 10 seconds, while waiting for the reply may take up to 7200000
        // ms, which is two hours.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(7200000);
        conn.setRequestProperty("Content-Type", contentType);
        if (headers != null) {
            // Extra headers are set after Content-Type, so a Content-Type entry in headers
            // replaces the default.
            headers.forEach(conn::setRequestProperty);
        }
        // Closing the stream completes the body before getResponseCode waits for the reply.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any other status, even another 2xx such as 201, returns an empty string and the error
        // body is not read.
        if (conn.getResponseCode() != 200) {
            return "";
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            // Reads 8 KB at a time until read returns -1; the whole body is held in memory before
            // it is decoded.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
