/*
 * Fetches the document links of a finished signing flow from the e-sign service and keeps only the
 * first signed document. queryDownlUrl signs an empty string with HMAC-SHA256, and doHttpGet sends
 * the GET request with the project id and that signature as headers. convertData then parses the
 * JSON reply into the same OkHttpDto that already holds the HTTP code and raw body. Callers check
 * dataCode: 0 means dataJson was set, 500 means the flow has not reached status "2", and -100
 * means the reply carried no errCode.
 */
package com.zalmevel.seconddev.chapanda.esign.util;

import com.alibaba.fastjson.JSONArray;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Holds no instance state, so the one Spring bean can serve concurrent calls; each call builds its
 * own client and result object.
 */
@Component
public class Esb2EsignDownlUrlUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2EsignDownlUrlUtil.class);

    /**
     * 查询签署完成的文件url
     * @return
     */
    public OkHttpDto queryDownlUrl(String signFlowId){
        //GET请求无请求体，签名基于空字符串
        String bodyData = "";
        // The signature covers only the request body, and a GET has none, so the HMAC is computed
        // over the empty string and the query parameters are not part of the signed data.
        String xTimevaleSignature = this.encryptionHmacSHA256(bodyData);
        log.error("xTimevaleSignature:" + xTimevaleSignature);

        return this.doHttpGet(xTimevaleSignature, signFlowId);
    }

    /**
     * 实现查询签署完成文件url
     * @param xTimevaleSignature
     * @param signFlowId
     * @return
     */
    private OkHttpDto doHttpGet(String xTimevaleSignature, String signFlowId){
        OkHttpDto okHttpDto = new OkHttpDto();
        // A new client is built on every call, so no connection pool or timeout settings are
        // shared between requests.
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        try {
            log.error("fileUrl:{}", (Constants.eSignHost + Constants.getSignFlowDocUrls + "?signFlowId=" + signFlowId));
            // intranetFlag=N is added here but not in the logged URL above, so the log line shows
            // the address without that parameter.
            Request request = new Request.Builder()
                    .url(Constants.eSignHost + Constants.getSignFlowDocUrls + "?signFlowId=" + signFlowId + "&intranetFlag=N")
                    .method("GET", null)
                    .addHeader("x-timevale-project-id", Constants.xTimevaleProjectId)
                    .addHeader("x-timevale-signature", xTimevaleSignature)
                    .build();

            Response response = client.newCall(request).execute();
            int code = response.code();
            // string() reads the whole body and closes it. An IOException from the call or the
            // read is wrapped in a RuntimeException, so callers only see unchecked failures.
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
    private String encryptionHmacSHA256(String bodyData){
        // The empty initial value is never returned, because every path either returns the hex
        // digest or throws.
        String encryptionData = "";
        try {
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            // Both checked exceptions are rethrown unchecked, so a missing algorithm or an
            // unusable key fails the request itself rather than the application startup.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Constants.secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            sha256Hmac.init(secretKeySpec);
            byte[] result = sha256Hmac.doFinal(bodyData.getBytes(StandardCharsets.UTF_8));
            // HMAC-SHA256 yields 32 bytes, which become 64 lowercase hex characters, the form sent
            // in the x-timevale-signature header.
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
    private void convertData(String reposponseBody, OkHttpDto okHttpDto){

        JSONObject bodyJson = JSONObject.parseObject(reposponseBody);

        // -100 marks a reply with no errCode. It is copied to dataCode before any branch, so such
        // a reply leaves dataJson unset.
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

        // Only a zero errCode sets dataJson; for any other code the caller gets just the code and
        // the message.
        if(0 == errCode){
            JSONObject responseDataJson = new JSONObject();
            if(bodyJson.containsKey("data")){
                JSONObject dataJson = bodyJson.getJSONObject("data");
                if(dataJson.containsKey("status")){
                    String status = dataJson.getString("status");
                    // The status is compared as text, so both 2 and "2" match. Any other status
                    // replaces the dataCode 0 with 500 and a fixed message, while dataJson is
                    // still set to an empty object.
                    if("2".equals(status)){
                        //表示文件签署完成
                        if(dataJson.containsKey("signDocUrlList")){
                            //要判断是否为空
                            String signDocUrlListStr = dataJson.getString("signDocUrlList");
                            // The text check skips an empty array before it is parsed. When
                            // several documents are listed, only the first entry's fields are
                            // taken.
                            if(!"[]".equals(signDocUrlListStr)){
                                JSONArray signDocUrlList = dataJson.getJSONArray("signDocUrlList");
                                if(signDocUrlList.size()>0){
                                    JSONObject signDocUrlJson = signDocUrlList.getJSONObject(0);
                                    // Missing fields become empty strings, so all four keys are
                                    // present once an entry exists. For example, an entry with
                                    // only docId "d1" gives empty downloadDocUrl, docFileKey and
                                    // docName plus docId "d1".
                                    String downloadDocUrl = "";
                                    if(signDocUrlJson.containsKey("downloadDocUrl")){
                                        downloadDocUrl = signDocUrlJson.getString("downloadDocUrl");
                                    }
                                    String docFileKey = "";
                                    if(signDocUrlJson.containsKey("docFileKey")){
                                        docFileKey = signDocUrlJson.getString("docFileKey");
                                    }
                                    String docName = "";
                                    if(signDocUrlJson.containsKey("docName")){
                                        docName = signDocUrlJson.getString("docName");
                                    }
                                    String docId = "";
                                    if(signDocUrlJson.containsKey("docId")){
                                        docId = signDocUrlJson.getString("docId");
                                    }
                                    responseDataJson.put("downloadDocUrl", downloadDocUrl);
                                    responseDataJson.put("docFileKey", docFileKey);
                                    responseDataJson.put("docName", docName);
                                    responseDataJson.put("docId", docId);
                                }
                            }
                        }

                    }else{
                        okHttpDto.setDataCode(500);
                        okHttpDto.setDataMsg("未签署完成");
                    }
                }
            }
            // When data or status is missing, dataCode stays 0 and dataJson is an empty object, so
            // code 0 alone does not prove a link was found.
            okHttpDto.setDataJson(responseDataJson);
        }
    }
}
