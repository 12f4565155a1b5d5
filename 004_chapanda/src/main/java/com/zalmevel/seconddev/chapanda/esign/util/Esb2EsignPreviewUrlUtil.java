/*
 * Asks the e-sign service for a preview address of a stored file identified by its fileKey.
 * queryPreviewUrl signs an empty body with HMAC-SHA256, and doHttpGet sends the GET request with
 * the project id and signature headers. convertData copies errCode, msg and data.url into the
 * OkHttpDto that already holds the HTTP code and raw body. All methods are public, so doHttpGet
 * and convertData can also be used with a signature or reply prepared elsewhere.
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class Esb2EsignPreviewUrlUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2EsignPreviewUrlUtil.class);

    /**
     * 获取文件预览地址
     * @return
     */
    public OkHttpDto queryPreviewUrl(String fileKey){
        //GET请求无请求体，签名基于空字符串
        String bodyData = "";
        // A GET has no body, so the signature is computed over the empty string and fileKey in the
        // query is not signed.
        String xTimevaleSignature = this.encryptionHmacSHA256(bodyData);
        log.error("xTimevaleSignature:" + xTimevaleSignature);

        return this.doHttpGet(xTimevaleSignature, fileKey);
    }

    /**
     * 根据fileKey获取预览文件地址
     * @param xTimevaleSignature
     * @param fileKey
     * @return
     */
    public OkHttpDto doHttpGet(String xTimevaleSignature, String fileKey){
        OkHttpDto okHttpDto = new OkHttpDto();
        // A separate client per call, so nothing is shared between requests.
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        try {
            Request request = new Request.Builder()
                    .url(Constants.eSignHost + Constants.previewUrl + "?fileKey=" + fileKey)
                    .method("GET", null)
                    .addHeader("x-timevale-project-id", Constants.xTimevaleProjectId)
                    .addHeader("x-timevale-signature", xTimevaleSignature)
                    .addHeader("Content-Type", "application/json")
                    .build();

            Response response = client.newCall(request).execute();
            int code = response.code();
            // string() reads and closes the body. IO failures are rethrown unchecked after
            // logging.
            String msg = response.body().string();
            log.error("code:{}", code);
            log.error("msg:{}", msg);
            okHttpDto.setResponseCode(code);
            okHttpDto.setResponseBody(msg);

            //进行数据转换
            convertData(msg, okHttpDto);

            return okHttpDto;
        } catch (IOException e) {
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
        // Returns 64 lowercase hex characters, the HMAC-SHA256 of the UTF-8 body under the UTF-8
        // bytes of Constants.secretKey.
        String encryptionData = "";
        try {
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(Constants.secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            sha256Hmac.init(secretKeySpec);
            byte[] result = sha256Hmac.doFinal(bodyData.getBytes(StandardCharsets.UTF_8));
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

        // -100 marks a reply without errCode, and only errCode 0 leads to dataJson being set.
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

        if(0 == errCode){
            JSONObject responseDataJson = new JSONObject();
            if(bodyJson.containsKey("data")){
                // data is read as text first, so a null or blank value is skipped before it is
                // parsed as an object.
                String data = bodyJson.getString("data");
                log.error("data:{}", data);
                if(StringUtils.isNotBlank(data)){
                    JSONObject dataJson = bodyJson.getJSONObject("data");
                    // The key is renamed from url to preViewUrl. For example,
                    // {"errCode":0,"data":{"url":"u"}} gives dataJson {"preViewUrl":"u"}. A
                    // missing url leaves dataJson empty with dataCode still 0.
                    if(dataJson.containsKey("url")){
                        String preViewUrl = dataJson.getString("url");
                        log.error("preViewUrl:{}", preViewUrl);
                        responseDataJson.put("preViewUrl", preViewUrl);
                    }
                }
            }
            okHttpDto.setDataJson(responseDataJson);
        }
    }
}
