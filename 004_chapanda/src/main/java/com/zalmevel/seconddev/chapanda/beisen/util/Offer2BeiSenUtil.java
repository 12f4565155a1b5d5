/*
 * Fetches offer records from the remote HR API at Constants.beishenHost plus Constants.offerUrl
 * for a time window, following scroll ids until the server stops returning one.
 * queryOfferByDateTime posts the first request and, on success, passes its result array and the
 * scroll id to queryOfferByscrollId. That method posts the same window with the scroll id, appends
 * the page to the shared array and calls itself for the next id. The caller supplies the token and
 * nothing is kept between calls.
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

@Component
public class Offer2BeiSenUtil {
    private static final Logger log = LoggerFactory.getLogger(Offer2BeiSenUtil.class);


    /**
     * 功能描述：根据时间查询 OFFER 信息
     */
    public JSONArray queryOfferByDateTime(String token,String startDate,String startTime,String endDate,String endTime){
        // Collects every page; it is returned empty when the status is not 200, the body is blank
        // or the API code is not "200".
        JSONArray offerArray = new JSONArray();
        JSONObject bodyJson = new JSONObject();
        // Date and time are joined with "T", so startTime "08:00:00" gives "<startDate>T08:00:00";
        // nothing is normalised, so the caller must pass both parts in the server's format.
        bodyJson.put("startTime",startDate+"T"+startTime);//开始时间
        bodyJson.put("stopTime",endDate+"T"+endTime);//结束时间
        bodyJson.put("timeWindowQueryType","1");//时间范围类型
        log.error("bodyJson:{}",bodyJson.toJSONString());
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyJson.toJSONString());
        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost+Constants.offerUrl)
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer "+token)
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            String msg = response.body().string();
            log.error("code:{}",code);
            log.error("msg:{}",msg);
            if(code == 200){
                if(StringUtils.isNotBlank(msg)){
                    JSONObject returnJson = JSONObject.parseObject(msg);
                    if(returnJson.containsKey("code")){
                        String dataCode = returnJson.getString("code");
                        // Success needs both HTTP 200 and an API code of "200"; any other reply
                        // adds nothing and stops paging.
                        if("200".equals(dataCode)){
                            JSONArray dataArray = returnJson.getJSONArray("data");
                            offerArray.addAll(dataArray);
                            String scrollId = returnJson.getString("scrollId");//有scrollId时继续查询
                            if(StringUtils.isNotBlank(scrollId)){
                                // All further pages are fetched before this method returns, so the
                                // returned array already holds every page.
                                this.queryOfferByscrollId(token,startDate,startTime,endDate,endTime,scrollId,offerArray);
                            }
                        }
                    }
                }
            }else{
                log.error("msg:{}",msg);
            }
        } catch (IOException e) {
            // Later pages throw their RuntimeException past this IOException handler, so a failure
            // on any page ends the whole query and the pages collected so far are not returned.
            throw new RuntimeException(e);
        }
       return offerArray;
    }
    /**
     * 功能描述：继续查询 OFFER 信息，结果追加到传入的数组
     */
    public void  queryOfferByscrollId(String token,String startDate,String startTime,String endDate,String endTime,String scrollId,JSONArray offerArray){
        // Repeats the original window and adds the scroll id, so every page request carries the
        // same time range.
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("startTime",startDate+"T"+startTime);//开始时间
        bodyJson.put("stopTime",endDate+"T"+endTime);//结束时间
        bodyJson.put("timeWindowQueryType","1");//时间范围类型
        bodyJson.put("scrollId",scrollId);
        log.error("bodyJson:{}",bodyJson.toJSONString());
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyJson.toJSONString());
        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost+Constants.offerUrl)
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer "+token)
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            String msg = response.body().string();
            log.error("code:{}",code);
            log.error("code:{}",code);
            if(code == 200){
                if(StringUtils.isNotBlank(msg)){
                    JSONObject returnJson = JSONObject.parseObject(msg);
                    if(returnJson.containsKey("code")){
                        String dataCode = returnJson.getString("code");
                        if("200".equals(dataCode)){
                            JSONArray dataArray = returnJson.getJSONArray("data");
                            // Appends in place to the caller's array; nothing is returned.
                            offerArray.addAll(dataArray);
                            scrollId = returnJson.getString("scrollId");//有scrollId时继续查询
                            if(StringUtils.isNotBlank(scrollId)){
                                // One recursive call per page, ending when a reply has no scroll
                                // id or is not a success; each page adds a stack frame.
                                this.queryOfferByscrollId(token,startDate,startTime,endDate,endTime,scrollId,offerArray);
                            }
                        }
                    }
                }
            }else{
                log.error("msg:{}",msg);
            }
        } catch (IOException e) {
            // Wrapped as unchecked so it propagates up through every recursive call to the
            // original caller.
            throw new RuntimeException(e);
        }
    }

}
