/*
 * Builds JSON POSTs to the e-signature service. createUser puts a name and a mobile into a body
 * and hands it to doHttpPost, which other e-sign utils also call with their own path and body.
 * doHttpPost signs the exact body text through Esb2EsignReminderRequestUtil and sends it to
 * Constants.eSignHost plus the path, with the project id and signature headers. It fills an
 * OkHttpDto with the HTTP status and raw body, then, through convertData, with the code and
 * message read from the body.
 */
package com.zalmevel.seconddev.chapanda.esign.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.esign.constant.Constants;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean that creates a user of the e-sign service, and posts signed JSON bodies for the
 * other e-sign utils.
 */
@Component
public class Esb2EsignCreateUserUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2EsignCreateUserUtil.class);

    @Autowired
    private Esb2EsignReminderRequestUtil esb2EsignReminderRequestUtil;

    /**
     * 创建用户
     * @return data holds esignAccountId and uniqueId
     */
    public OkHttpDto createUser(String name, String mobile){
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("name", name);
        bodyJson.put("mobile", mobile);
        return this.doHttpPost(Constants.createUserUrl, bodyJson.toJSONString());
    }

    /**
     * POSTs the body, signed like the other e-sign calls, and reads errCode, msg and data of the
     * answer.
     */
    public OkHttpDto doHttpPost(String url, String bodyData){
        OkHttpDto okHttpDto = new OkHttpDto();
        // The signature covers the bodyData string itself, so that same string must be sent
        // unchanged as the request body. Reformatting the JSON after this step would make the
        // signature and the body disagree.
        String xTimevaleSignature = esb2EsignReminderRequestUtil.encryptionHmacSHA256(bodyData);
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyData);
        try {
            Request request = new Request.Builder()
                    .url(Constants.eSignHost + url)
                    .method("POST", body)
                    .addHeader("x-timevale-project-id", Constants.xTimevaleProjectId)
                    .addHeader("x-timevale-signature", xTimevaleSignature)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            String msg = response.body().string();
            log.error("code:{}", code);
            log.error("msg:{}", msg);
            okHttpDto.setResponseCode(code);
            okHttpDto.setResponseBody(msg);
            //进行数据转换
            esb2EsignReminderRequestUtil.convertData(msg, okHttpDto);
            // Data is read only when the code is 0, and a missing data object becomes an empty
            // JSONObject. Any other code leaves dataJson unset.
            if (0 == okHttpDto.getDataCode()) {
                JSONObject dataJson = JSONObject.parseObject(msg).getJSONObject("data");
                okHttpDto.setDataJson(dataJson == null ? new JSONObject() : dataJson);
            }
            return okHttpDto;
        } catch (IOException e) {
            log.error("e:" + e.getMessage());
            // An I/O failure reaches the caller unchecked, so callers get either a filled
            // OkHttpDto or an exception, never a half-filled one from this catch.
            throw new RuntimeException(e);
        }
    }
}
