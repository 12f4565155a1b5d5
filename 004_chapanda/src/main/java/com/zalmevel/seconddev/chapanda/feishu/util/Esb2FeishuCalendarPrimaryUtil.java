/*
 * Finds the id of the calendar whose type is "primary" in the calendar list the service returns.
 * queryUserCalendarPrimary gets a token and calls doHttpPost, which POSTs an empty JSON object to
 * Constants.feishuHost plus Constants.primaryUrl and returns the raw text. The method then walks
 * data.calendars looking for the primary entry. It returns "" if the token or reply is blank, the
 * code is not "0", or no primary calendar is listed.
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;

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

@Component
public class Esb2FeishuCalendarPrimaryUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuCalendarPrimaryUtil.class);
    @Autowired
    Esb2FeishuTokenUtil esb2FeishuTokenUtil;
    /**
     * Takes no user argument, so which calendars come back depends only on the token and the fixed
     * URL.
     */
    public String queryUserCalendarPrimary(){
        String calendar_id = "";
        log.error("Esb2FeishuGetCalendarPrimaryUtil start");
        // 1、获取 token
        String token = esb2FeishuTokenUtil.getToken();
        log.error("token obtained:"+StringUtils.isNotBlank(token));
        if(StringUtils.isNotBlank(token)) {
            String message = this.doHttpPost(token);
            if(StringUtils.isNotBlank(message)) {
                JSONObject returnData = JSONObject.parseObject(message);
                if(returnData.containsKey("code")){
                   String code=returnData.getString("code");
                   if("0".equals(code)){
                       JSONObject dataJson=returnData.getJSONObject("data");
                       JSONArray calendarsArray=dataJson.getJSONArray("calendars");
                       // Entries without a nested "calendar" object are skipped. If several
                       // entries are primary, the last one wins because calendar_id is overwritten
                       // each time.
                       for (int i = 0; i < calendarsArray.size(); i++) {
                           JSONObject calendarJson = calendarsArray.getJSONObject(i);
                           if(calendarJson.containsKey("calendar")){
                               JSONObject calendarObject=calendarJson.getJSONObject("calendar");
                               String type=calendarObject.getString("type");
                               // 如果type===primary 则获取 日历Id
                               if("primary".equals(type)){
                                   calendar_id=calendarObject.getString("calendar_id");
                               }
                           }
                       }
                   }
                }
            }
        }
        return calendar_id;
    }

    public String doHttpPost(String token){
        String msg="";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        // The body is the literal "{}" because OkHttp rejects a POST request that has no body,
        // even though nothing needs to be sent.
        RequestBody body = RequestBody.create(mediaType, "{}");
        log.error("primaryUrl:{}",Constants.feishuHost+Constants.primaryUrl);
        try {
            Request request = new Request.Builder()
                    .url(Constants.feishuHost+Constants.primaryUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer "+token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            // The HTTP status is only logged. The text is returned as-is for the caller's code
            // check, and an IOException is rethrown unchecked.
            Response response = client.newCall(request).execute();
            int code=response.code();
            log.error("code:{}",code);
            msg = response.body().string();
            log.error("msg:"+msg);
        } catch (IOException e) {
            log.error("e:"+e);
            throw new RuntimeException(e);
        }
        return msg;
    }
}
