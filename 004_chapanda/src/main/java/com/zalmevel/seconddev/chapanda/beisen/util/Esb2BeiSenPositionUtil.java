/*
 * Fetches position records within a start/stop time window, in batches of at most capacity
 * records. queryPositionByDate asks for the first batch, and queryPositionByscrollId asks for a
 * later one by adding a scrollId to the same request body. Each call obtains its own token and
 * returns the raw reply on HTTP 200, or an empty string otherwise, including when no token is
 * available. The two methods differ on IOException: the first logs it and returns an empty string,
 * the second throws a RuntimeException.
 */
package com.zalmevel.seconddev.chapanda.beisen.util;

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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Esb2BeiSenPositionUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2BeiSenPositionUtil.class);
    @Autowired
    Token2BeiSenUtil token2BeiSenUtil;
    //查询时间范围内的职位记录
    public String queryPositionByDate(String startDate,String endDate,int capacity){
        // A blank token skips the request entirely, and the method returns an empty string.
        String token = token2BeiSenUtil.getToken();
        String bodyData = "";
        if(StringUtils.isNotBlank(token)){
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("startTime",startDate);
            bodyJson.put("stopTime",endDate);
            bodyJson.put("timeWindowQueryType","1");
            bodyJson.put("capacity",capacity);
            log.error("bodyJson:{}",bodyJson.toJSONString());
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .build();
            //声明数据类型为json字符串
            MediaType mediaType = MediaType.parse("application/json");
            //                                      Content-Type为json字符串类型，bodyJson是具体数据
            RequestBody body = RequestBody.create(mediaType,bodyJson.toJSONString());
            try {
                Request request = new Request.Builder()
                        .url(Constants.beishenHost+Constants.positionUrl)
                        .method("POST", body)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "Bearer "+token)
                        .build();
                Response response=client.newCall(request).execute();
                int code = response.code();
                // The body is always read but only kept when the status is 200.
                String msg = response.body().string();
                log.error("code:{}",code);
                if(code==200){
                    bodyData = msg;
                }
            } catch (IOException e) {
                // The error is only logged, so an I/O failure looks the same to the caller as a
                // non-200 reply.
                log.error("e:{}",e);
            }
        }

        return bodyData;
    }

    //下一批查询数据
    public String queryPositionByscrollId(String startDate,String endDate,String scrollId,int capacity){
        String token = token2BeiSenUtil.getToken();
        String bodyData = "";
        if(StringUtils.isNotBlank(token)){
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("startTime",startDate);
            bodyJson.put("stopTime",endDate);
            bodyJson.put("timeWindowQueryType","1");
            // scrollId is the only field that differs from the first-batch request body.
            bodyJson.put("scrollId",scrollId);
            bodyJson.put("capacity",capacity);
            log.error("bodyJson:{}",bodyJson.toJSONString());
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .build();
            //声明数据类型为json字符串
            MediaType mediaType = MediaType.parse("application/json");
            //                                      Content-Type为json字符串类型，bodyJson是具体数据
            RequestBody body = RequestBody.create(mediaType,bodyJson.toJSONString());
            try {
                Request request = new Request.Builder()
                        .url(Constants.beishenHost+Constants.positionUrl)
                        .method("POST", body)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization","Bearer " + token)
                        .build();
                Response response=client.newCall(request).execute();
                int code = response.code();
                String msg = response.body().string();
                log.error("code:{}",code);
                if(code==200){
                    bodyData = msg;
                }
            } catch (IOException e) {
                // Unlike queryPositionByDate, an I/O failure here propagates to the caller as a
                // RuntimeException.
                throw new RuntimeException(e);
            }
        }
        return  bodyData;
    }

}
