/*
 * Posts the configured app key and secret as JSON to qunjieHost plus tokenUrl and takes the access
 * token out of the reply. Each call builds a new OkHttpClient and makes one request, and nothing
 * is cached.
 */
package com.zalmevel.seconddev.chapanda.qunjie.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.qunjie.constant.Constants;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Obtains an access token of the seal service for its app key and secret.
 */
@Component
public class Esb2QunjieTokenUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2QunjieTokenUtil.class);

    /**
     * The token that the service answers with status "0", or "" on any failure.
     */
    public String getAccessToken() {
        // Stays "" unless the reply parses, has status "0" and has a data object.
        String token = "";
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("appKey", Constants.appKey);
        bodyJson.put("appSecret", Constants.appSecret);
        try {
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyJson.toJSONString());
            Request request = new Request.Builder()
                    .url(Constants.qunjieHost + Constants.tokenUrl)
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            String msg = response.body().string();
            // The HTTP code is only logged, so a non-2xx reply is still parsed; whether the token
            // is accepted rests only on the JSON status field.
            log.error("code:{}", response.code());
            if (StringUtils.isNotBlank(msg)) {
                // A body that is not JSON throws here and ends in the catch, which returns "".
                JSONObject returnData = JSONObject.parseObject(msg);
                // For example, {"status":"0","data":{"accessToken":"abc"}} gives "abc", while
                // status "1" or a missing data object gives "".
                if ("0".equals(returnData.getString("status")) && returnData.getJSONObject("data") != null) {
                    // defaultString turns a missing accessToken into "" rather than null.
                    token = StringUtils.defaultString(returnData.getJSONObject("data").getString("accessToken"));
                }
            }
        } catch (Exception e) {
            // Network errors and parse errors are only logged, and the caller sees "".
            log.error("e:{}", e);
        }
        return token;
    }
}
