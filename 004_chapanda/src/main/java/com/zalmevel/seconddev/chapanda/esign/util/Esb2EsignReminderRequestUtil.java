/*
 * Sends a reminder for a signing flow to the e-sign service. reminderRequest builds a JSON body
 * holding flowId and signs its text with HMAC-SHA256. doHttpPost posts that same text with the
 * project id and signature headers, and convertData records only errCode and msg in the OkHttpDto.
 * No data payload is extracted, so dataJson is never set by this class.
 */
package com.zalmevel.seconddev.chapanda.esign.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.esign.constant.Constants;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class Esb2EsignReminderRequestUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2EsignReminderRequestUtil.class);

    /**
     * 催办合同接口
     * @return
     */
    public OkHttpDto reminderRequest(String flowId){
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("flowId",flowId);
        //签名基于请求体JSON
        String xTimevaleSignature = this.encryptionHmacSHA256(bodyJson.toJSONString());
        log.error("xTimevaleSignature:"+xTimevaleSignature);

        return this.doHttpPost(xTimevaleSignature, bodyJson.toJSONString());
    }

    /**
     * 实现催办合同接口实现
     * @param xTimevaleSignature
     * @param bodyData
     * @return
     */
    public OkHttpDto doHttpPost(String xTimevaleSignature, String bodyData){
        OkHttpDto okHttpDto = new OkHttpDto();
        // A fresh client per call, so no connection state carries over between reminders.
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MediaType mediaType = MediaType.parse("application/json");
        // With no charset in the media type, OkHttp encodes the string as UTF-8, the same encoding
        // the HMAC step uses, so the bytes sent match the bytes signed.
        RequestBody body = RequestBody.create(mediaType, bodyData);
        try {
            Request request = new Request.Builder()
                    .url(Constants.eSignHost + Constants.reminderRequestUrl)
                    .method("POST", body)
                    .addHeader("x-timevale-project-id", Constants.xTimevaleProjectId)
                    .addHeader("x-timevale-signature", xTimevaleSignature)
                    .addHeader("Content-Type", "application/json")
                    .build();

            Response response = client.newCall(request).execute();
            int code = response.code();
            // string() reads and closes the body. The HTTP code is stored as is and is not used to
            // decide success.
            String msg = response.body().string();
            log.error("code:{}", code);
            log.error("msg:{}", msg);
            okHttpDto.setResponseCode(code);
            okHttpDto.setResponseBody(msg);

            //进行数据转换
            convertData(msg, okHttpDto);

            return okHttpDto;
        } catch (IOException e) {
            // IO failures are logged and rethrown unchecked, so no OkHttpDto is returned for them.
            log.error("e:"+e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 组装HmacSHA256签章
     * @param bodyData
     * @return
     */
    public String encryptionHmacSHA256(String bodyData){
        // Never returned as is; every path returns the hex digest or throws.
        String encryptionData = "";
        try {
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(Constants.secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            sha256Hmac.init(secretKeySpec);
            byte[] result = sha256Hmac.doFinal(bodyData.getBytes(StandardCharsets.UTF_8));
            // 32 digest bytes become 64 lowercase hex characters for the signature header.
            encryptionData = Hex.encodeHexString(result);
            return encryptionData;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 数据转换
     * @param reposponseBody
     * @param okHttpDto
     */
    public void convertData(String reposponseBody, OkHttpDto okHttpDto){

        JSONObject bodyJson = JSONObject.parseObject(reposponseBody);

        // -100 when the reply has no errCode. Callers must compare dataCode with 0, because
        // dataJson stays unset even on success.
        int errCode = -100;
        if(bodyJson.containsKey("errCode")){
            errCode = bodyJson.getInteger("errCode");
            log.error("errCode:{}", errCode);
        }
        okHttpDto.setDataCode(errCode);

        String msg = "";
        if(bodyJson.containsKey("msg")){
            msg = bodyJson.getString("msg");
            log.error("msg:{}", msg);
        }
        okHttpDto.setDataMsg(msg);
    }
}
