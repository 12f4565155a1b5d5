/*
 * Deletes a time-off calendar event by its id and reports the service's result code.
 * deleteCalendarTimeOff gets a token, calls doHttpDelete and returns the reply's code field as a
 * string. It returns "" when there is no token, no body or no code; I/O errors propagate as
 * RuntimeException.
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 删除日历休假日程
 *
 */
@Component
public class Esb2FeishuDeleteCalendarTimeoffUtil {

    // 日志
    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuDeleteCalendarTimeoffUtil.class);

    @Autowired
    Esb2FeishuTokenUtil esb2FeishuTokenUtil;

    /**
     * 删除日历休假日程
     *
     * @param timeoff_event_id
     * @return
     */
    public String deleteCalendarTimeOff(String timeoff_event_id){
    	// Callers judge success from this string; "" means either no request was made or the reply
    	// had no code.
    	String code = "";
        // 获取工号服务token
        String token = esb2FeishuTokenUtil.getToken();
        log.error("token obtained:{}", StringUtils.isNotBlank(token));
        if (StringUtils.isNotBlank(token)){
            // delete请求并获取响应结果
            String message = doHttpDelete(timeoff_event_id, token);
            if (StringUtils.isNotBlank(message)){
                JSONObject returnData = JSONObject.parseObject(message);
                if (returnData.containsKey("code")){
                	code = returnData.getString("code");
                }
            }
        }
        return code;
    }

    /**
     * delete请求并获取响应结果
     *
     * @param timeoff_event_id
     * @param token
     * @return
     */
    public String doHttpDelete(String timeoff_event_id, String token) {
        // 响应消息
        String msg = "";
        // 连接对象
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // 请求对象
        Request request = null;
        // The id is appended straight onto Constants.deleteTimeoffUrl, with no separator added
        // here, so that constant must end where the id begins. DELETE is sent with no body and no
        // Content-Type header; the status is only logged, and the body is returned whatever it is.
        try {
            request = new Request.Builder()
                    .url(Constants.feishuHost + Constants.deleteTimeoffUrl+timeoff_event_id)
                    .method("DELETE", null)
                    .addHeader("Authorization", "Bearer " + token)
                    .build();
            // 响应对象
            Response response = client.newCall(request).execute();
            // 响应状态码
            int code = response.code();
            log.error("code:{}", code);
            // 响应消息
            msg = response.body().string();
            log.error("msg:" + msg);
        } catch (IOException e) {
            log.error("e:" + e);
            throw new RuntimeException(e);
        }
        return msg;
    }

}
