/*
 * Fetches the seal list from the e-sign service and turns the JSON reply into per-organization
 * seal rows. queryEsignSealTemplate signs an empty body with encryptionHmacSHA256, hands the hex
 * signature to doGetEsignQuerySeals and returns the raw reply text. querySealsArray parses that
 * text separately, so callers run the two in that order and supply the organization number
 * themselves. Every request builds its own OkHttpClient, sends the project id and signature
 * headers taken from Constants, and rethrows I/O failures as RuntimeException.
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
public class Esb2EsignSyncSealsUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2EsignSyncSealsUtil.class);

    /**
     * The GET sends no body, so the signature is computed over an empty string to match the
     * payload actually sent; the reply text comes back unparsed.
     */
    public String queryEsignSealTemplate(String querySealsUrl){
        String msg = "";

        String bodyData = "";
        String xTimevaleSignature = this.encryptionHmacSHA256(bodyData);
        log.error("xTimevaleSignature:" + xTimevaleSignature);

        msg = this.doGetEsignQuerySeals(xTimevaleSignature,querySealsUrl);
        log.error("msg:" + msg);
        return msg;
    }

    /**
     * Returns an empty array when msg is blank, errCode is absent or not "0", or data or seals is
     * missing; non-JSON text makes parseObject throw rather than return empty. Example: a
     * successful reply holding seals of types "1", "2" and "3" yields two rows.
     */
    public JSONArray querySealsArray(String msg,String organizeNo){
        JSONArray ebArray = new JSONArray();

        log.error("msg:" + msg);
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
                        if(dataJson.containsKey("seals")) {
                            JSONArray sealsArray = dataJson.getJSONArray("seals");
                            //for循环遍历所有印章并获取指定印章id
                            for (int i = 0; i < sealsArray.size(); i++) {
                                JSONObject sealJson = sealsArray.getJSONObject(i);
                                // 印章类型
                                String sealType = sealJson.getString("sealType");
                                String status = sealJson.getString("status");
                                String sealid = sealJson.getString("sealId");
                                String alias = sealJson.getString("alias");
                                log.error("sealType:{}",sealType);
                                // Only these two sealType values produce rows; every other seal is
                                // skipped without a log entry beyond the type line above.
                                if("1".equals(sealType)||"3".equals(sealType)) {
                                    JSONObject ebJson = new JSONObject();
                                    // yzzl is fixed to "0", and sealId fills both sealid and
                                    // sealno, so the two fields are always equal in each row.
                                    ebJson.put("yzzl", "0");
                                    ebJson.put("sealid", sealid);
                                    ebJson.put("orgno", organizeNo);
                                    ebJson.put("sealname", alias);
                                    ebJson.put("sealstatus", status);
                                    ebJson.put("sealtype", sealType);
                                    ebJson.put("sealno", sealid);

                                    ebArray.add(ebJson);
                                }
                            }
                        }
                    }
                }
            }
        }

        return ebArray;
    }

    /**
     * Returns the body whatever the HTTP status, so an error page reaches querySealsArray, which
     * then finds no errCode of "0" and yields an empty array.
     */
    public String doGetEsignQuerySeals(String xTimevaleSignature,String querySealsUrl) {
        String bodyData = "";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // GET请求
        Request request = null;
        try {
            //创建request请求对象
            request = new Request.Builder()
                    .url(Constants.eSignHost + querySealsUrl)
                    .method("GET",null)
                    .addHeader("x-timevale-project-id",  Constants.xTimevaleProjectId)
                    .addHeader("x-timevale-signature",xTimevaleSignature)
                    .addHeader("Content-Type","application/json")
                    .build();

            Response response = client.newCall(request).execute();
            int code = response.code();
            // The body can be read only once, so it is read here and then logged from the saved
            // string.
            bodyData = response.body().string();
            log.error("code:{}",code);
            log.error("bodyData:{}",bodyData);
        } catch (IOException e) {
            log.error("e:" + e.getMessage());
            // Wrapping the IOException means callers get an unchecked exception instead of an
            // empty message.
            throw new RuntimeException(e);
        }
        return bodyData;
    }

    /**
     * The signature passed in must be computed over exactly this bodyData string, since the body
     * is sent unchanged.
     */
    public String doPostEsignSealsTemplate(String bodyData,String xTimevaleSignature){
        String msg = "";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // POST请求
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType,bodyData);
        //创建request请求对象
        Request request = null;
        try {
            request = new Request.Builder()
                    .url(Constants.eSignHost + Constants.queryTemplateUrl)
                    .method("POST", body)
                    .addHeader("x-timevale-project-id",  Constants.xTimevaleProjectId)
                    .addHeader("x-timevale-signature",xTimevaleSignature)
                    .addHeader("Content-Type","application/json")
                    .build();

            Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:" + code);
            // Any status other than 200 leaves msg as "", so callers see a blank result rather
            // than the error body.
            if(code == 200) {
                msg = response.body().string();
            }
            log.error("msg:" + msg);
        } catch (IOException e) {
            log.error("e:" + e.getMessage());
            throw new RuntimeException(e);
        }
        return msg;
    }

    /**
     * Keys HMAC-SHA256 with Constants.secretKey as UTF-8 bytes and hex-encodes the 32-byte result
     * into 64 lowercase characters.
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
