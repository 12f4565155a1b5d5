/*
 * Sends a seal-use application to the Qunjie service as one multipart form and returns the reply
 * as a flat map. applySealRequest downloads each attachment id into a "file" part and turns the
 * request's seal rows from sealsManageDao into a JSON parameter list, with option switches taken
 * from Constants. It adds that JSON as the "workflowApplyParam" part after the files, posts the
 * builder through doFormDataPost with a bearer token, and parses the reply in
 * convertBodyDataToMap. doPostReqeustByOkHttp posts a body built by its caller to the same URL.
 */
package com.zalmevel.seconddev.chapanda.qunjie.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.seconddev.chapanda.qunjie.constant.Constants;
import com.zalmevel.seconddev.chapanda.esign.dao.SealsManageDao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component

public class Esb2QunjieEconomicCompensationUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2QunjieEconomicCompensationUtil.class);
    /**
     * Supplies the bearer token; when it comes back blank, applySealRequest posts nothing and
     * returns an empty map.
     */
    @Autowired
    private Esb2QunjieTokenUtil esb2QunjieTokenUtil;

    /**
     * Resolves an attachment id to its file name and content stream.
     */
    @Autowired
    private FileDownloadService fileDownloadService;

    /**
     * Returns the seal rows for a request id; their keys ykyyzid, yysl and qfzcs fill
     * usedSealParamList.
     */
    @Autowired
    SealsManageDao sealsManageDao;

    /**
     * 用印申请：上传附件和用印参数
     */
    public Map<String, Object> applySealRequest(String requestid, String requestName, String fileids, String jobNum){
        // Stays empty, and is returned empty, unless a token is present and the reply has a
        // status.
        Map<String, Object> messageMap = new HashMap<>();
        // One builder collects every part: the file parts first, then the workflowApplyParam text
        // part, and is then handed whole to doFormDataPost.
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // 设置文件编码
        builder.setCharset(StandardCharsets.UTF_8);
        // 设置字符上传的模式 STRICT、BROWSER_COMPATIBLE、RFC6532
        builder.setMode(HttpMultipartMode.RFC6532);
        // Declared outside the loop so the finally block can close it; it holds the stream of the
        // latest attachment read.
        InputStream inputStream = null;
        try {
            // Every attachment goes in a part named "file". An id whose file reads as zero
            // bytes is skipped without any message.
            String[] fileidArray = fileids.split(",");
            for(int i = 0;i<fileidArray.length;i++){
                // fileids must be a comma-separated list of numbers with no spaces: "12, 13"
                // splits into "12" and " 13", and " 13" throws NumberFormatException, which the
                // IOException catch does not handle.
                Long fileid = Long.valueOf(fileidArray[i]);
                FileData fileData = fileDownloadService.downloadFile(fileid);
                FileObj fileObj = fileData.getFileObj();
                String fileName = fileObj.getName();
                log.error("fileName:{}",fileName);
                inputStream = fileData.getInputStream();
                if(inputStream!=null){
                    // Reads the whole attachment into memory before it is added as a part.
                    byte[] fileByte = convertInputStreamToBytes(inputStream);
                    log.error("fileByte:{}",fileByte.length);
                    if(fileByte.length>0){
                        // The part keeps the stored file name, so the receiver sees the original
                        // name for each upload.
                        builder.addBinaryBody("file", fileByte, ContentType.MULTIPART_FORM_DATA, fileName);
                    }
                }
            }
            inputStream.close();
        }catch (IOException e){
            // After a read failure the method carries on, and the form is sent with only the files
            // added before the failure.
            log.error("e:{}",e);
        }finally {
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // With no seal rows this stays empty, and "{}" is still sent as workflowApplyParam.
        JSONObject bodyJson = new JSONObject();
        JSONArray usedSealParamList = new JSONArray();
        List<Map<String,Object>> userSealList = sealsManageDao.querySealsDetailByRequestid(requestid);
        log.error("userSealList:{}",userSealList.size());
        if(userSealList.size()>0){
            for(int i = 0;i<userSealList.size();i++){
                Map<String,Object> sealMap = userSealList.get(i);
                // String.valueOf turns a missing or null column into the text "null", so that is
                // the value sent rather than an absent field.
                String sealId = String.valueOf(sealMap.get("ykyyzid"));
                String applyCount = String.valueOf(sealMap.get("yysl"));
                String applyCrossPageSealCount = String.valueOf(sealMap.get("qfzcs"));
                log.error("sealId:{}",sealId);
                log.error("applyCount:{}",applyCount);
                log.error("applyCrossPageSealCount:{}",applyCrossPageSealCount);
                JSONObject usedSealParam = new JSONObject();
                usedSealParam.put("sealId",sealId);
                // Every seal is requested with takeOut "0".
                usedSealParam.put("takeOut","0");
                usedSealParam.put("applyCount",applyCount);
                usedSealParam.put("applyCrossPageSealCount",applyCrossPageSealCount);
                usedSealParamList.add(usedSealParam);
            }
            log.error("usedSealParamList:{}",usedSealParamList.size());
            // The option switches come from Constants and do not depend on the request.
            JSONObject optionJson = new JSONObject();
            optionJson.put("ocr", Constants.ocr);//OCR核对开关
            optionJson.put("preventOcrCompare", Constants.preventOcrCompare);//防OCR核对自定义字段配置
            optionJson.put("watermark", Constants.watermark);//公章水印开关设置
            optionJson.put("preventWaterMark", Constants.preventWaterMark);//防公章水印自定义字段配置
            optionJson.put("preventPower", Constants.preventPower);//防授权人员自定义字段配置
            optionJson.put("prevent", Constants.prevent);//防伪码自定义字段配置
            optionJson.put("remoteMonitoringSwitch", Constants.remoteMonitoringSwitch);//远程监控开关设置
            optionJson.put("oneCodeOneUseSwitch", Constants.oneCodeOneUseSwitch);//一码一用开关设置
            optionJson.put("compound", Constants.compound);//印章复合专属设置
            bodyJson.put("title",requestName);
            // The job number, not a user id, is sent as the applicant's user name.
            bodyJson.put("applyerUserName",jobNum);
            bodyJson.put("usedSealParamList",usedSealParamList);
            bodyJson.put("option",optionJson);
        }

        log.error("bodyJson:"+bodyJson.toJSONString());

        // The token is fetched only after the body is built, so the download and the DAO query run
        // even when no token is returned.
        String token = esb2QunjieTokenUtil.getAccessToken();
        log.error("token present:"+StringUtils.isNotBlank(token));
        if(StringUtils.isNotBlank(token)){
            // Added after the file parts, so the JSON parameter is the last part of the form.
            builder.addTextBody("workflowApplyParam",bodyJson.toJSONString(), ContentType.create("multipart/form-data", Charset.forName("UTF-8")));
            String message = doFormDataPost(bodyJson.toJSONString(),token,builder);
            log.error("message:{}",message);
            // A blank reply from a failed post gives an empty map.
            messageMap = convertBodyDataToMap(message);
        }
        return messageMap;
    }

    /**
     * 发送申请
     */
    public String doPostReqeustByOkHttp(String bodyData, String token, RequestBody body){
        // Returned as "" when the call throws, because the exception is only logged.
        String msg = "";
        // A new client is built for each call.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        try {
            Request request = new Request.Builder()
                    .url(Constants.qunjieHost+Constants.applyUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer "+token)
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:{}",code);
            // The body is read whatever the HTTP code, so an error reply's text is returned like a
            // success.
            msg = response.body().string();
            log.error("msg:"+msg);

        }catch (Exception e){
            log.error("e:"+e);

        }

        return msg;
    }


    /**
     * Copies the stream in 4096-byte chunks until read returns -1; for example, 10000 bytes come
     * in reads of 4096, 4096 and 1808. available() is only logged. The stream is left open for the
     * caller to close.
     */
    public byte[] convertInputStreamToBytes(InputStream inputStream) throws  IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        log.error("inputStream2:{}",inputStream.available());
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteStream.write(buffer, 0, bytesRead);
        }

        log.error("byteStream:{}",byteStream.toByteArray().length);

        return byteStream.toByteArray();
    }

    /**
     * Turns the service's JSON reply into a map: a blank message, or a reply without "status",
     * gives an empty map. Text that is not a JSON object makes parseObject throw.
     */
    public Map<String, Object> convertBodyDataToMap(String message){
        Map<String, Object> messageMap = new HashMap<>();
        if(StringUtils.isNotBlank(message)){
            JSONObject returnData = JSONObject.parseObject(message);
            if(returnData.containsKey("status")){
                String status = returnData.getString("status");
                log.error("status:"+status);
                // Status "0" means the application was accepted; only then are the ids, codes and
                // the application's own status copied from "data".
                if("0".equals(status)){
                    JSONObject dataJson = returnData.getJSONObject("data");
                    String applyId = dataJson.getString("applyId");
                    String workflowBaseId = dataJson.getString("workflowBaseId");
                    String formId = dataJson.getString("formId");
                    String applyNo = dataJson.getString("applyNo");
                    String safeCode = dataJson.getString("safeCode");
                    String applyStatus = dataJson.getString("status");

                    log.error("applyId:{}",applyId);
                    log.error("workflowBaseId:{}",workflowBaseId);
                    log.error("formId:{}",formId);
                    log.error("applyNo:{}",applyNo);
                    log.error("safeCode:{}",safeCode);
                    log.error("applyStatus:{}",applyStatus);
                    // Only the literal text "null" becomes ""; a missing status stays null.
                    if("null".equals(applyStatus)){
                        applyStatus = "";
                    }
                    // Every seal entry is scanned and a later entry's code replaces an earlier
                    // one. Within one entry the takeCode's vrCode wins over the putCode's. For
                    // example, seal 1 with takeCode vrCode A and seal 2 with only putCode vrCode B
                    // give B.
                    String vrCode = "";
                    if(dataJson.containsKey("usedSealParamList")){
                        JSONArray usedSealParamArray = dataJson.getJSONArray("usedSealParamList");
                        log.error("usedSealParamArray:{}",usedSealParamArray.size());
                        for(int i = 0;i<usedSealParamArray.size();i++){
                            JSONObject usedSealJson = usedSealParamArray.getJSONObject(i);
                            log.error("usedSealJson:{}",usedSealJson.toJSONString());
                            if(usedSealJson.containsKey("takeOrPutQrCode")){
                                JSONObject takeOrPutQrCode = usedSealJson.getJSONObject("takeOrPutQrCode");
                                if(takeOrPutQrCode.containsKey("takeCode")||takeOrPutQrCode.containsKey("putCode")){
                                    JSONObject takeCode = takeOrPutQrCode.getJSONObject("takeCode");
                                    JSONObject putCode = takeOrPutQrCode.getJSONObject("putCode");
                                    if(takeCode!=null&&takeCode.containsKey("vrCode")){
                                        vrCode = takeCode.getString("vrCode");
                                    }else if(putCode!=null&&putCode.containsKey("vrCode")){
                                        vrCode = putCode.getString("vrCode");
                                    }
                                }
                            }
                        }
                    }


                    log.error("vrCode:"+vrCode);
                    messageMap.put("applyId",applyId);
                    messageMap.put("workflowBaseId",workflowBaseId);
                    messageMap.put("formId",formId);
                    messageMap.put("applyNo",applyNo);
                    messageMap.put("safeCode",safeCode);
                    messageMap.put("vrCode",vrCode);
                    // The top-level status is kept under "status" and the application's status
                    // under "applyStatus".
                    messageMap.put("status",status);
                    messageMap.put("applyStatus",applyStatus);
                }else{
                    // For any other status the caller gets the status, "data" as text and the
                    // service's message.
                    messageMap.put("status",status);
                    String data = returnData.getString("data");
                    log.error("data:{}",data);
                    messageMap.put("data",data);
                    messageMap.put("message",returnData.getString("message"));
                }

            }
        }

        return messageMap;
    }

    public String doFormDataPost(String bodyData, String token, MultipartEntityBuilder builder){
        String resEntity = "";
        // A new client is created for each post.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Constants.qunjieHost+Constants.applyUrl);
        httpPost.setHeader("charset","utf-8");
        httpPost.setHeader("Accept","*/*");
        httpPost.setHeader("Accept-Encoding","UTF-8");
        httpPost.setHeader("User-Agent"," Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/123.0.0.0 Safari/537.36");
        try{
            httpPost.setHeader("Authorization","Bearer "+token);
            // No Content-Type header is set by hand, so the entity's multipart type with its
            // boundary is sent.
            httpPost.setEntity(builder.build());
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            // The whole reply is read as UTF-8 text; any exception is logged and "" is returned.
            resEntity = EntityUtils.toString(responseEntity, "UTF-8");
            log.error("resEntity:{}",resEntity);
        }catch (Exception e){
            log.error("e:{}",e);
        }

        return resEntity;
    }
}
