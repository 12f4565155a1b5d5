/*
 * Deletes a calendar event and reports both the HTTP outcome and the JSON result in an OkHttpDto.
 * cancelCalendarEvents gets a token, builds the path from calendar_id and event_id, appends a
 * need_notification query flag and calls doHttpDelete. That method records the HTTP status and raw
 * body, then convertData fills in the JSON code and message. With a blank token, a fresh OkHttpDto
 * with none of these values set is returned.
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;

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
public class Esb2FeishuCancelCalendarUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuCancelCalendarUtil.class);
    @Autowired
    Esb2FeishuTokenUtil esb2FeishuTokenUtil;
    public OkHttpDto cancelCalendarEvents(String calendar_id, String event_id){
        OkHttpDto okHttpDto=new OkHttpDto();
        // 1、获取 token
        String token = esb2FeishuTokenUtil.getToken();
        log.error("token obtained:"+StringUtils.isNotBlank(token));
        if(StringUtils.isNotBlank(token)) {
            // 2、参数拼接
            boolean needNotification=Constants.cancelNeedNotification;
            // The boolean prints as "true" or "false". It is appended after formatting with a
            // leading "?", so the query string is built here rather than by the template.
            String cancelCalendarUrl=String.format(Constants.cancelCalendarUrl,calendar_id,event_id)+"?need_notification="+needNotification;
            log.error("cancelCalendarUrl:{}",cancelCalendarUrl);
            okHttpDto = this.doHttpDelete(token, cancelCalendarUrl);
        }
        return okHttpDto;
    }

    public OkHttpDto doHttpDelete(String token,String cancelCalendarUrl){
        String msg = "";
        OkHttpDto okHttpDto=new OkHttpDto();
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MediaType mediaType = MediaType.parse("text/plain");
        // The DELETE carries an empty text/plain body. No Content-Type header is added, unlike the
        // JSON requests.
        RequestBody body = RequestBody.create(mediaType, "");
        try {
            Request request = new Request.Builder()
                    .url(Constants.feishuHost + cancelCalendarUrl)
                    .method("DELETE", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .build();
            Response response = client.newCall(request).execute();
            int code=response.code();
            log.error("code:{}",code);
            String reposponseBody = response.body().string();
            log.error("reposponseBody:"+reposponseBody);
            okHttpDto.setResponseCode(code);
            okHttpDto.setResponseBody(reposponseBody);
            // convertData runs after the status and raw body are stored, so a normal return leaves
            // all four DTO values set.
            convertData(reposponseBody,okHttpDto);
        } catch (IOException e) {
            log.error("e:"+e);
            throw new RuntimeException(e);
        }
        return okHttpDto;
    }

    /**
     * Copies code and msg from the JSON reply into the DTO. For example, a reply of
     * {"code":0,"msg":"success"} sets dataCode 0 and dataMsg "success".
     */
    public void convertData(String message,OkHttpDto okHttpDto){
        // -1 and "" are the defaults recorded when the body is blank or the corresponding key is
        // absent, which keeps them distinguishable from a real code of 0.
        int code=-1;
        String msg="";
        if(StringUtils.isNotBlank(message)) {
            JSONObject returnData = JSONObject.parseObject(message);
            if (returnData.containsKey("code")) {
                code=returnData.getInteger("code");
            }
            if(returnData.containsKey("msg")){
                msg=returnData.getString("msg");
            }
        }
        okHttpDto.setDataCode(code);
        okHttpDto.setDataMsg(msg);
    }
}
