/*
 * Lists e-seal templates from the e-sign service one page at a time. queryTemplateData posts a
 * signed JSON body holding pageIndex and pageSize and returns the raw reply text.
 * queryTemplateArray is a separate step that turns that text into an array of mbid and mbmc pairs
 * taken from data.templateInfos. Nothing here wraps results in an OkHttpDto, so the HTTP status is
 * only logged.
 */
package com.zalmevel.seconddev.chapanda.esign.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.esign.constant.Constants;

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
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class Esb2EsignSealTemplateUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2EsignSealTemplateUtil.class);

    /**
     * 查询电子章模板数据
     * @param pageIndex
     * @param pageSize
     * @return
     */
    public String queryTemplateData(int pageIndex, int pageSize){
        // Page index and size go into the body as given, with no range check. For example, 1 and
        // 20 give a body with pageIndex 1 and pageSize 20.
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("pageIndex", pageIndex);
        bodyJson.put("pageSize", pageSize);
        //签名基于请求体JSON
        String xTimevaleSignature = this.encryptionHmacSHA256(bodyJson.toJSONString());
        log.error("xTimevaleSignature:"+xTimevaleSignature);
        String msg = this.doPostHttp(xTimevaleSignature, bodyJson.toJSONString());
        log.error("msg:"+msg);
        return msg;
    }

    /**
     * 整理电子印章模板列表
     * @param msg
     * @return
     */
    public JSONArray queryTemplateArray(String msg){
        JSONArray ebArray = new JSONArray();
        log.error("msg:"+msg);
        // Blank input, a nonzero errCode, or missing data or templateInfos all give an empty array
        // rather than an error.
        if(StringUtils.isNotBlank(msg)){
            JSONObject msgJson = JSONObject.parseObject(msg);
            if(msgJson.containsKey("errCode")){
                // errCode is read as text, so both a numeric 0 and "0" pass.
                String errCode = msgJson.getString("errCode");
                if("0".equals(errCode)){
                    if(msgJson.containsKey("data")){
                        JSONObject dataJson = msgJson.getJSONObject("data");
                        if(dataJson.containsKey("templateInfos")){
                            JSONArray templateArray = dataJson.getJSONArray("templateInfos");
                            for(int i=0; i<templateArray.size(); i++){
                                JSONObject templateJson = templateArray.getJSONObject(i);
                                // For example, [{"templateId":"t1","templateName":"A"}] becomes
                                // [{"mbid":"t1","mbmc":"A"}]. A missing field is put in as null.
                                String templateId = templateJson.getString("templateId");
                                String templateName = templateJson.getString("templateName");
                                JSONObject ebJson = new JSONObject();
                                ebJson.put("mbid", templateId);
                                ebJson.put("mbmc", templateName);
                                ebArray.add(ebJson);
                            }
                        }
                    }
                }
            }
        }
        return  ebArray;
    }

    /**
     * 实现请求接口
     * @param xTimevaleSignature
     * @param bodyData
     * @return
     */
    public String doPostHttp(String xTimevaleSignature, String bodyData){
        // A new client per call, with no shared connection pool.
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyData);
        try {
            Request request = new Request.Builder()
                    .url(Constants.eSignHost + Constants.queryTemplateUrl)
                    .method("POST", body)
                    .addHeader("x-timevale-project-id", Constants.xTimevaleProjectId)
                    .addHeader("x-timevale-signature", xTimevaleSignature)
                    .addHeader("Content-Type", "application/json")
                    .build();

            Response response = client.newCall(request).execute();
            int code = response.code();
            // The parameter is reused to hold the reply. Because the HTTP code is only logged, a
            // non-2xx reply is returned like any other and is judged later by its errCode.
            bodyData = response.body().string();
            log.error("code:{}",code);
            log.error("bodyData:{}",bodyData);
            return bodyData;
        } catch (IOException e) {
            // IO failures are logged and rethrown unchecked, so callers never receive a null body
            // from this method.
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
        // Never returned as is; the method returns the digest or throws.
        String encryptionData = "";
        try {
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(Constants.secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            sha256Hmac.init(secretKeySpec);
            byte[] result = sha256Hmac.doFinal(bodyData.getBytes(StandardCharsets.UTF_8));
            // The 32-byte digest becomes 64 lowercase hex characters, the form sent in the
            // x-timevale-signature header.
            encryptionData = Hex.encodeHexString(result);
            return encryptionData;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }
}
