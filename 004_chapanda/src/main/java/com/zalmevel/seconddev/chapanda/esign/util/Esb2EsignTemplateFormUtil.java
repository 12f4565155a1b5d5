/*
 * Fetches one template's form fields from the e-sign service and maps them to zdm/zdmc pairs.
 * queryTemplateFormData builds a {"templateId":…} body and signs its serialized text with
 * encryptionHmacSHA256. It posts that same text through doPostHttp and then walks
 * data.template.templateForms in the reply. A blank reply, an errCode other than "0", or any
 * missing level yields an empty array.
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
public class Esb2EsignTemplateFormUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2EsignTemplateFormUtil.class);
    /**
     * The body object is serialized twice, once for signing and once for sending; both give the
     * same text, so the signature matches. Example: templateId "T1" is both signed and sent as
     * {"templateId":"T1"}.
     */
    public JSONArray queryTemplateFormData(String templateId){
        JSONArray formArray = new JSONArray();
        //OA映射字段 id zdm
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("templateId",templateId);

        String xTimevaleSignature = this.encryptionHmacSHA256(bodyJson.toJSONString());
        log.error("xTimevaleSignature:" + xTimevaleSignature);

        String msg = this.doPostHttp(xTimevaleSignature,bodyJson.toJSONString());
        log.error("msg:" + msg);
        //组装字段id
        if(StringUtils.isNotBlank(msg)) {
            JSONObject msgJson = JSONObject.parseObject(msg);
            if(msgJson.containsKey("errCode")) {
                String errCode = msgJson.getString("errCode");
                /**
                 *  返回错误码 0 为成功
                 */
                if("0".equals(errCode)){
                    if(msgJson.containsKey("data")){
                        JSONObject dataJson = msgJson.getJSONObject("data");
                        if(dataJson.containsKey("template")){
                            JSONObject templateJson = dataJson.getJSONObject("template");
                            if(templateJson.containsKey("templateForms")){
                                JSONArray templateFormArray = templateJson.getJSONArray("templateForms");
                                // Each form becomes one {"zdm": formId, "zdmc": formName} entry in
                                // reply order; a form lacking either key gets a null value in the
                                // entry rather than being skipped.
                                for(int i = 0 ; i < templateFormArray.size() ; i++) {
                                    JSONObject templateFormJson = templateFormArray.getJSONObject(i);
                                    String formId = templateFormJson.getString("formId");
                                    String formName = templateFormJson.getString("formName");

                                    JSONObject formJson = new JSONObject();
                                    formJson.put("zdm",formId);
                                    formJson.put("zdmc",formName);

                                    formArray.add(formJson);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only the count is logged, so an empty result shows as 0 without saying which check
        // failed.
        log.error("formArray:{}",formArray.size());
        return formArray;
    }


    /**
     * The bodyData parameter is reused to hold the reply, which is returned whatever the HTTP
     * status; the caller's errCode check filters error bodies.
     */
    public String doPostHttp(String xTimevaleSignature,String bodyData){
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // POST请求
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType,bodyData);
        //创建request请求对象
        Request request = null;
        try {
            request = new Request.Builder()
                    .url(Constants.eSignHost + Constants.getTemplateInfoUrl)
                    .method("POST", body)
                    .addHeader("x-timevale-project-id",  Constants.xTimevaleProjectId)
                    .addHeader("x-timevale-signature",xTimevaleSignature)
                    .addHeader("Content-Type","application/json")
                    .build();

            Response response = client.newCall(request).execute();
            int code = response.code();
            // The response body can be read only once, so it is saved here before logging.
            bodyData = response.body().string();
            log.error("code:{}",code);
            log.error("bodyData:{}",bodyData);
        } catch (IOException e) {
            log.error("e:" + e.getMessage());
            throw new RuntimeException(e);
        }
        return bodyData;
    }

    /**
     * Produces the same 64-character lowercase hex HMAC-SHA256 as the seal utility, keyed by
     * Constants.secretKey, so both classes must stay in step with that key.
     */
    public  String encryptionHmacSHA256(String bodyData) {

        String encryptionData = "";
        try {
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(Constants.secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            sha256Hmac.init(secretKeySpec);
            byte[] result = sha256Hmac.doFinal(bodyData.getBytes(StandardCharsets.UTF_8));
            encryptionData = Hex.encodeHexString(result);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
        return encryptionData;

    }

}
