/*
 * Ends a seal application on the Qunjie service. finshApplyRquest gets a token, posts {"applyId":
 * ...} as JSON to the finish URL through doPostReqeustByOkHttp, and returns the reply's timestamp
 * when its status is "0". A blank token or a blank, status-less or failed reply gives "".
 */
package com.zalmevel.seconddev.chapanda.qunjie.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.qunjie.constant.Constants;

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
public class Esb2QunjieFinshSealApplyUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2QunjieFinshSealApplyUtil.class);
    @Autowired
    private Esb2QunjieTokenUtil esb2QunjieTokenUtil;

    /**
     * Needs a token from esb2QunjieTokenUtil; with a blank token no request is sent.
     */
    public  String finshApplyRquest(String applyId) {
        log.error("senCardMessage start");
        String timestamp = "";
        String token = esb2QunjieTokenUtil.getAccessToken();
        log.error("token present:"+StringUtils.isNotBlank(token));
        if(StringUtils.isNotBlank(token)){
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("applyId",applyId);
            System.out.println("bodyJson:"+bodyJson.toJSONString());
            // Unlike the apply call in the other class, a network failure here is thrown out of
            // this method rather than turned into "".
            String message = doPostReqeustByOkHttp(bodyJson.toJSONString(), token);
            if(StringUtils.isNotBlank(message)){
                JSONObject returnData = JSONObject.parseObject(message);
                if(returnData.containsKey("status")){
                    String status = returnData.getString("status");
                    if("0".equals(status)){
                        timestamp = returnData.getString("timestamp");
                    }
                }
            }
        }

        return timestamp;

    }

    /**
     * 发送结束申请请求
     */
    public String doPostReqeustByOkHttp(String bodyData, String token){
        String msg = "";
        log.error("bodyData:{}",bodyData);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // The body is the JSON text built by the caller, sent as application/json.
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType,bodyData);

        try {
            Request request = new Request.Builder()
                    .url(Constants.qunjieHost+Constants.finishUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer "+token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:{}",code);
            // Returned whatever the HTTP code, so an error reply is parsed like any other.
            msg = response.body().string();
            log.error("msg:"+msg);
            return msg;

        }catch (IOException e){
            log.error("e:"+e);
            // The IOException is wrapped and rethrown, so callers see a RuntimeException.
            throw new RuntimeException(e);
        }

    }
}
