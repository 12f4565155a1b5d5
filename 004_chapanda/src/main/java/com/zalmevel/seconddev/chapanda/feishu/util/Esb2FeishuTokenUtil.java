/*
 * Supplies a tenant access token and keeps it in a shared cache. getToken reads a fixed region and
 * key, and on a miss calls getAccessToken. That method POSTs the app id and secret to the token
 * URL and returns the token with its lifetime shortened by earlySecond. The token is cached only
 * when that shortened lifetime is positive. On any failure the caller gets whatever the cache
 * returned, which is blank or null, so callers must check for a blank token.
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;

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

@Component
public class Esb2FeishuTokenUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuTokenUtil.class);

    @Autowired
    private BaseCache baseCache;
    /**
     * token提前过期秒数: 缓存时长为飞书返回的有效期减去该值
     */
    public int earlySecond = 120;


    public String getToken(){
        // Every bean using this method shares this one region and key, so a single cached token
        // serves all callers until the cache drops it.
        String token = (String)baseCache.get("FENSHUTOKEN_DATACENTER", "FEISHU_TOKEN");
        if(StringUtils.isBlank(token)){
            JSONObject returnData = getAccessToken();
            // An empty result, from a non-200 reply, a non-zero code or an exception, leaves token
            // as the blank cache value, and nothing is cached.
            if(returnData.containsKey("tenantAccessToken")){
                token = returnData.getString("tenantAccessToken");
                int expire = returnData.getInteger("expire");
                // A lifetime of 100 minus 120 gives -20, so the token is returned but not cached,
                // and the next call fetches a new one.
                if(expire > 0){
                    baseCache.set("FENSHUTOKEN_DATACENTER", "FEISHU_TOKEN", token, expire);
                }
            }
        }
        return token;
    }

    public JSONObject getAccessToken(){
        // Stays empty unless the reply is HTTP 200 with code "0". A 200 reply with any other code
        // returns empty without logging.
        JSONObject returnData = new JSONObject();
        JSONObject dataJson = new JSONObject();
        dataJson.put("app_id", Constants.app_id);
        dataJson.put("app_secret", Constants.app_secret);
        try {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .build();

            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, dataJson.toJSONString()); // 直接传递JSON字符串
            Request request = new Request.Builder()
                    .url(Constants.feishuHost + Constants.tokenUrl)
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            String msg = response.body().string();
            if(code == 200){
                if(StringUtils.isNotBlank(msg)){
                    JSONObject returnJson = JSONObject.parseObject(msg);
                    if(returnJson.containsKey("code")){
                        String dataCode = returnJson.getString("code");
                        if("0".equals(dataCode)){
                            String tenantAccessToken = returnJson.getString("tenant_access_token");
                            int expire = returnJson.getInteger("expire");

                            returnData.put("tenantAccessToken", tenantAccessToken);
                            returnData.put("expire", expire-earlySecond);
                        }
                    }
                }
            }else{
                log.error("msg:{}", msg);
            }
        } catch (Exception e) {
            log.error("e:{}", e.getMessage());
            e.printStackTrace();
        }
        return returnData;
    }
}
