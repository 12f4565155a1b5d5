/*
 * Sends one seal-use application to the seal service as a multipart form. The form has an optional
 * file part, downloaded by id. It also has a JSON text part, workflowApplyParam, with the title,
 * the applicant's job number, a one-element seal list and the options from Constants.
 * Esb2QunjieTokenUtil supplies the token, and Esb2QunjieEconomicCompensationUtil does the stream
 * reading, the post and the parsing of the answer. A failed download only drops the file part,
 * while a blank token skips the post entirely.
 */
package com.zalmevel.seconddev.chapanda.qunjie.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.seconddev.chapanda.qunjie.constant.Constants;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 用印申请：一个印章，附一份文件
 */
@Component
public class Esb2QunjieCreateApplySealUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2QunjieCreateApplySealUtil.class);

    @Autowired
    private Esb2QunjieTokenUtil esb2QunjieTokenUtil;

    @Autowired
    private Esb2QunjieEconomicCompensationUtil esb2QunjieEconomicCompensationUtil;

    @Autowired
    private FileDownloadService fileDownloadService;

    /**
     * Sends the application of one seal, with the file when fileId is positive. Answers the map
     * of Esb2QunjieEconomicCompensationUtil.convertBodyDataToMap, or an empty map without a token.
     */
    public Map<String, Object> applySealRequest(String requestName, String sealId, String applyCount,
                                                String applyCrossPageSealCount, Long fileId, String jobNum) {
        // Starts empty and is replaced only after a token was obtained, so a caller must treat an
        // empty map as "nothing was sent".
        Map<String, Object> messageMap = new HashMap<>();
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setCharset(StandardCharsets.UTF_8);
        // RFC6532 mode writes part headers, such as the file name, in UTF-8, so non-ASCII names go
        // through as they are.
        builder.setMode(HttpMultipartMode.RFC6532);
        // fileId is a boxed Long, so a null id throws here, outside the try. Zero or a negative id
        // sends the application without a file.
        if (fileId > 0) {
            try {
                FileData fileData = fileDownloadService.downloadFile(fileId);
                try (InputStream inputStream = fileData.getInputStream()) {
                    byte[] fileByte = esb2QunjieEconomicCompensationUtil.convertInputStreamToBytes(inputStream);
                    // An empty download adds no file part, but the application is still built and
                    // posted.
                    if (fileByte.length > 0) {
                        builder.addBinaryBody("file", fileByte, ContentType.MULTIPART_FORM_DATA, fileData.getFileObj().getName());
                    }
                }
            } catch (Exception e) {
                // A failed download or read is only logged, and the application continues without
                // the file.
                log.error("e:{}", e);
            }
        }
        JSONObject usedSealParam = new JSONObject();
        usedSealParam.put("sealId", sealId);
        // Every application is sent with takeOut "0".
        usedSealParam.put("takeOut", "0");
        // A blank count becomes "0"; for example, applyCount " " or null is sent as "0".
        usedSealParam.put("applyCount", StringUtils.defaultIfBlank(applyCount, "0"));
        usedSealParam.put("applyCrossPageSealCount", StringUtils.defaultIfBlank(applyCrossPageSealCount, "0"));
        JSONArray usedSealParamList = new JSONArray();
        usedSealParamList.add(usedSealParam);
        JSONObject optionJson = new JSONObject();
        optionJson.put("ocr", Constants.ocr);
        optionJson.put("preventOcrCompare", Constants.preventOcrCompare);
        optionJson.put("watermark", Constants.watermark);
        optionJson.put("preventWaterMark", Constants.preventWaterMark);
        optionJson.put("preventPower", Constants.preventPower);
        optionJson.put("prevent", Constants.prevent);
        optionJson.put("remoteMonitoringSwitch", Constants.remoteMonitoringSwitch);
        optionJson.put("oneCodeOneUseSwitch", Constants.oneCodeOneUseSwitch);
        optionJson.put("compound", Constants.compound);
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("title", requestName);
        // The applicant field carries the job number passed in as jobNum.
        bodyJson.put("applyerUserName", jobNum);
        bodyJson.put("usedSealParamList", usedSealParamList);
        bodyJson.put("option", optionJson);
        log.error("bodyJson:{}", bodyJson.toJSONString());

        // Each call fetches a fresh token after the body is built; no token is reused between
        // applications.
        String token = esb2QunjieTokenUtil.getAccessToken();
        if (StringUtils.isNotBlank(token)) {
            // The JSON part is added only once a token exists. The same JSON string, the token and
            // the builder holding both parts then go to doFormDataPost.
            builder.addTextBody("workflowApplyParam", bodyJson.toJSONString(), ContentType.create("multipart/form-data", StandardCharsets.UTF_8));
            String message = esb2QunjieEconomicCompensationUtil.doFormDataPost(bodyJson.toJSONString(), token, builder);
            messageMap = esb2QunjieEconomicCompensationUtil.convertBodyDataToMap(message);
        }
        return messageMap;
    }
}
