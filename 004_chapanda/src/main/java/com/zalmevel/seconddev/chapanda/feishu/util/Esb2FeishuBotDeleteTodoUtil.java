package com.zalmevel.seconddev.chapanda.feishu.util;

import cn.hutool.json.JSONArray;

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
public class Esb2FeishuBotDeleteTodoUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuBotDeleteTodoUtil.class);

    @Autowired
    private Esb2FeishuTokenUtil esb2FeishuTokenUtil;
    public String deleteBotTodoMessage(String status,String message_id){
        //更新飞书待办消息状态-每条待办数据调用一次
        String update_message_id ="";
        // A blank token means no request is sent and the method returns an empty string.
        String token = esb2FeishuTokenUtil.getToken();
        if (StringUtils.isNotBlank(token)){
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("message_id",message_id);
            // The status value is passed through as given, with no check against known values.
            bodyJson.put("status",status);
            JSONObject textsJson = new JSONObject();
            JSONObject i18nResourcesJson = new JSONObject();
            i18nResourcesJson.put("locale","zh-CN");
            // The texts object is left empty, so this request changes only the status, not the
            // message wording.
            i18nResourcesJson.put("texts",textsJson);
            // is_default is sent as the string "true" here, whereas the create utility sends a
            // boolean.
            i18nResourcesJson.put("is_default","true");
            JSONArray i18nResourcesArray = new JSONArray();
            i18nResourcesArray.add(i18nResourcesJson);
            bodyJson.put("i18n_resources",i18nResourcesArray);
            String message = doSendPost(bodyJson.toJSONString(),token);
            //解析返回值获取message_id
            if(StringUtils.isNotBlank(message)){
                JSONObject returnData = JSONObject.parseObject(message);
                if(returnData.containsKey("code")){
                    String code = returnData.getString("code");
                    // The response code is compared as text, so a numeric 0 from fastjson also
                    // matches.
                    if(("0").equals(code)){
                        JSONObject dataJson = returnData.getJSONObject("data");
                        if(dataJson.containsKey("message_id")){
                            update_message_id = dataJson.getString("message_id");
                        }
                    }

                }

            }

        }
        return update_message_id;
    }

    /**
     * 更新待办到飞书
     * @param bodyData
     * @return
     */
    public String doSendPost(String bodyData,String token){
        // 创建客户端
        String msg="";
        // Builds a new client per call, with OkHttp's default timeouts.
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        // 请求消息体
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyData);
        try {
            Request request = new Request.Builder().url(Constants.feishuHost+Constants.updateBotUrl).method("POST", body)
                    .addHeader("Authorization", "Bearer "+token) .addHeader("Content-Type", "application/json")
                    .build();

            Response response = client.newCall(request).execute();

            // The HTTP status is only logged; a non-2xx response body is still returned for the
            // caller to parse.
            int code = response.code();
            log.error("code:{}",code);
            msg = response.body().string();
            log.error("msg:"+msg);
            return msg;
        } catch (IOException e) {
            log.error("e:"+ e);
            // The RuntimeException is not caught in deleteBotTodoMessage and reaches its caller.
            throw new RuntimeException(e);
        }
    }
}
