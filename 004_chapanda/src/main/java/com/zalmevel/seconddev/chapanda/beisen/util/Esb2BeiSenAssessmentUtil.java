/*
 * Queries assessment results one page at a time from the filter endpoint, using a token the caller
 * supplies. Both methods post the same body of page, capacity and a modified-time window.
 * getAssessmentsByFilters returns the raw reply on HTTP 200, while queryAssessmentsByPage parses
 * it and returns only the items of that page. Neither loops over pages, so the caller must advance
 * page itself. IOExceptions are logged and rethrown as RuntimeException.
 */
package com.zalmevel.seconddev.chapanda.beisen.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @Event 调用北森测评结果接口
 */
@Component
public class Esb2BeiSenAssessmentUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2BeiSenAssessmentUtil.class);

    /**
     * Returns the unparsed JSON text for HTTP 200 and an empty string for any other status. The
     * caller is left to check the reply's own code field.
     */
    public String getAssessmentsByFilters(String token,int page,int capacity,String modifiedAfter,String modifiedBefore) {
        String bodyData = "";
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("page", page);
        bodyJson.put("capacity", capacity);
        bodyJson.put("modifiedAfter", modifiedAfter);
        bodyJson.put("modifiedBefore", modifiedBefore);
        log.error("getAssessmentsByFilters:bodyJson:{}", bodyJson.toJSONString());
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        //声明数据类型为json字符串
        MediaType mediaType = MediaType.parse("application/json");
        //                                      Content-Type为json字符串类型，bodyJson是具体数据
        RequestBody body = RequestBody.create(mediaType, bodyJson.toJSONString());
        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost+Constants.assessmentFilterUrl)
                    .method("POST", body)
                    .addHeader("Authorization","Bearer " + token)
                    .addHeader("Content-Type","application/json").build();

            Response response=client.newCall(request).execute();
            int code = response.code();
            log.error("code:{}",code);
            // The body is only read on 200, so for error replies only the status code reaches the
            // log.
            if(code==200){
                bodyData = response.body().string();
            }
            log.error("bodyData:{}",bodyData);

        } catch (IOException e) {
            log.error("e:{}",e.getMessage());
            throw new RuntimeException(e);
        }

        return bodyData;
    }

    /**
     * Returns an empty array unless three checks pass: the HTTP status is 200, the body is
     * non-blank, and the body's own code field equals "200". Only then does it return that page's
     * data.items.
     */
    public JSONArray queryAssessmentsByPage(String token,int page,int capacity,String modifiedAfter,String modifiedBefore) {
        JSONArray assessmentArray = new JSONArray();
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("page", page);
        bodyJson.put("capacity", capacity);
        bodyJson.put("modifiedAfter", modifiedAfter);
        bodyJson.put("modifiedBefore", modifiedBefore);
        log.error("queryAssessmentsByPage:bodyJson:{}", bodyJson.toJSONString());
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        //声明数据类型为json字符串
        MediaType mediaType = MediaType.parse("application/json");
        //                                      Content-Type为json字符串类型，bodyJson是具体数据
        RequestBody body = RequestBody.create(mediaType, bodyJson.toJSONString());
        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost+Constants.assessmentFilterUrl)
                    .method("POST", body)
                    .addHeader("Authorization","Bearer " + token)
                    .addHeader("Content-Type","text/plain").build();

            Response response=client.newCall(request).execute();
            int code = response.code();
            String msg = response.body().string();
            log.error("code:{}",code);
            log.error("msg:{}",msg);
            if(code==200) {
                if (StringUtils.isNotBlank(msg)) {
                    JSONObject returnJson = JSONObject.parseObject(msg);
                    if (returnJson.containsKey("code")) {
                        String dataCode = returnJson.getString("code");
                        // The code is compared as a string; getString turns a numeric 200 in the
                        // JSON into "200", so both forms match.
                        if ("200".equals(dataCode)) {
                            JSONObject dataObject = returnJson.getJSONObject("data");
                            // A reply with code 200 but no items key yields an empty array, which
                            // the caller cannot tell apart from an empty page.
                            if (dataObject.containsKey("items")) {
                                JSONArray itemsArray = dataObject.getJSONArray("items");
                                assessmentArray.addAll(itemsArray);
                            }
                        }
                    }
                }
            }

        } catch (IOException e) {
            log.error("e:{}",e.getMessage());
            throw new RuntimeException(e);
        }
        log.error("assessmentArray:{}",assessmentArray.size());
        return assessmentArray;
    }
}
