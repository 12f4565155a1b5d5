/*
 * Returns an access token for the remote API, reusing a cached one while it lasts. getToken reads
 * the token from baseCache (region "BENSENTOKEN_DATACENTER", key "BEISEN_TOKEN"). On a blank
 * result it calls getAccessToken, which posts the app credentials with grant_type
 * client_credentials to Constants.tokenUrl and returns the parsed JSON. The new access_token is
 * then cached for expires_in minus earlySecond seconds, so it is refreshed before the server
 * expires it. Failures are logged and not thrown, so getToken may return a blank token.
 */
package com.zalmevel.seconddev.chapanda.beisen.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 获取token的值
 **/
@Component
public class Token2BeiSenUtil {
    private static final Logger log = LoggerFactory.getLogger(Token2BeiSenUtil.class);
    /**
     * Shared cache that keeps the token across calls and across instances that use the same cache.
     */
    @Autowired
    private BaseCache baseCache;
    /**
     * 早获取提前两分钟
     */
    public int earlySecond = 120;

    /**
     * 获取贝森的Token
     * @return token
     */
    public String getToken() {
        // The cast assumes whatever is stored under this key is a String; on a cache miss token is
        // null.
        String token = (String) baseCache.get("BENSENTOKEN_DATACENTER","BEISEN_TOKEN");
        try {
            if(StringUtils.isBlank(token)){
                JSONObject returnJson = this.getAccessToken();
                // If the response has no access_token, token keeps its cached value (null or
                // blank) and is returned as is.
                if(returnJson.containsKey("access_token")){
                    token = returnJson.getString("access_token");
                    String expire = returnJson.getString("expires_in");
                    log.error("expire22:{}",expire);
                    if(StringUtils.isNotBlank(expire)){
                        // Falls back to earlySecond when parsing fails. For example, expires_in
                        // "7200" caches the token for 7200 - 120 = 7080 seconds.
                        int expire2 = earlySecond; //过期时间
                        try{
                            if(StringUtils.isNotBlank(expire)){
                                expire2 = Integer.valueOf(expire);
                            }
                        }catch (Exception e){
                            log.error("e3:{}",e);
                        }
                        log.error("expire23:{}",expire2);
                        if(expire2 > 0){
                            log.error("expire3:{}",expire2);
                            baseCache.set("BENSENTOKEN_DATACENTER", "BEISEN_TOKEN", token, expire2 - earlySecond);//正常获取到Token的先进行缓存，缓存时间比贝森返回的时间提前两分钟。
                        }
                    }
                }
            }
        }catch (Exception e){
            // Any exception is swallowed here, so a freshly fetched token may be returned without
            // having been cached.
            log.error("e2:{}",e);
        }



        return token;
    }

    /**
     * 贝森token的接口
     * @return
     */
    public JSONObject getAccessToken() {
        // Starts as an empty object so getToken can call containsKey on it even when the request
        // fails.
        JSONObject accessTokenJson = new JSONObject();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("app_key",Constants.app_key);
        bodyJson.put("app_secret",Constants.app_secret);
        bodyJson.put("grant_type","client_credentials");
        //下面是传参部分
        RequestBody body = RequestBody.create(mediaType,bodyJson.toJSONString());
        try {
            Request request = new Request.Builder()
                    .url(Constants.tokenUrl)
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json")
                    .build();
            //这里是返回的信息，我们获取这个对比看是否成功
            Response response = client.newCall(request).execute();
            int code= response.code();
            String msg = response.body().string();
            log.error("code:{}",code);
            // Parses the body only on HTTP 200 with a non-blank body; otherwise the empty object
            // is returned.
            if(code == 200){
                if(StringUtils.isNotBlank(msg)){
                    accessTokenJson = JSONObject.parseObject(msg);
                }
            }else{
                log.error("msg:"+msg);
            }
        } catch (IOException e) {
            // The IOException is logged and not rethrown, so a network failure yields an empty
            // object.
            log.error("IOException:{}",e);
        }
        return accessTokenJson;
    }
}
