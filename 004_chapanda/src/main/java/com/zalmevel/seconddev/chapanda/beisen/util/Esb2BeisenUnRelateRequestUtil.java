/*
 * Posts a requirement id with operationType 1 to the un-relate requirement URL, using a bearer
 * token. The single method returns the code field from the reply body. It returns an empty string
 * when the token is blank, the HTTP status is not 200, the body is blank or the body has no code
 * field. I/O failures propagate as RuntimeException.
 */
package com.zalmevel.seconddev.chapanda.beisen.util;

import com.alibaba.fastjson.JSONObject;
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

@Component
public class Esb2BeisenUnRelateRequestUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2BeisenUnRelateRequestUtil.class);
    @Autowired
    Token2BeiSenUtil token2BeiSenUtil;

    /*
    职位取消关联
     */
    public String unRelateJobRequirement(String requirementId){
        String dataCode = "";
        // The token is fetched on every call, and a blank one skips the request.
        String token = token2BeiSenUtil.getToken();
        if(StringUtils.isNotBlank(token)){
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .build();
            //声明数据类型为json字符串
            MediaType mediaType = MediaType.parse("application/json");
            JSONObject bodyJson = new JSONObject();
            int operationType = 1;
            bodyJson.put("operationType",operationType);
            bodyJson.put("id",requirementId);
            RequestBody body = RequestBody.create(mediaType,bodyJson.toJSONString());
            try {
                Request request = new Request.Builder()
                        .url(Constants.beishenHost+Constants.unRelateRequirementUrl)
                        .method("POST", body)
                        .addHeader("Authorization","Bearer "+token)
                        .addHeader("Content-Type","application/json").build();

                Response response  = client.newCall(request).execute();
                int code = response.code();
                String bodyData = response.body().string();
                log.error("code:{}",code);
                log.error("bodyData:{}",bodyData);
                // Only the business code is returned, so callers must compare it themselves; an
                // HTTP 200 reply that carries an error code still returns that code.
                if(code==200){
                    if(StringUtils.isNotBlank(bodyData)){
                        JSONObject dataJson = JSONObject.parseObject(bodyData);
                        if(dataJson.containsKey("code")){
                            dataCode = dataJson.getString("code");
                        }
                    }
                }else{
                    // Non-200 replies are logged and leave dataCode empty.
                    log.error("bodyData:"+bodyData);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        }
        return dataCode;
    }
}
