/*
 * Looks up a user ID on the remote service at Constants.beishenHost, either by email or by job
 * number, and returns it as a string. Each public method checks its input, fetches a bearer token
 * from the injected Token2BeiSenUtil, and passes that token to a private method. The private
 * method builds a new OkHttpClient, POSTs a JSON body, and reads the ID out of the response. Every
 * failure path ends in the empty string, so callers get "" rather than an exception or null.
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @title: BeisenQueryUserId
 */
@Component
public class BeisenQueryUseridUtil {
    private static final Logger log = LoggerFactory.getLogger(BeisenQueryUseridUtil.class);

    /**
     * Supplies the bearer token; getToken is called again on every lookup, and both public methods
     * share this one instance.
     */
    @Autowired
    Token2BeiSenUtil token2BeiSenUtil;

    /**
     * 根据邮箱查询北森用户ID
     * @return 北森用户ID，查不到时为空字符串
     */
    public String queryBeisenUserIdByEmail(String email) {
        // "" is the not-found value, returned unchanged when the email is empty or no usable token
        // comes back.
        String userid = "";

        // 查北森
        if(StringUtils.isNotEmpty(email)) {
            // 查询token信息
            String token = token2BeiSenUtil.getToken();
            if(StringUtils.isNotBlank(token)) {
                // 根据邮箱信息查询北森用户
                userid = queryUserIdByEmail(token, email);
            }
        }

        return userid;
    }

    /**
     * 根据工号查询北森用户ID
     * @return 北森用户ID，查不到时为空字符串
     */
    public String queryBeisenUserIdByJobNum(String jobNum) {
        // Same contract as the email lookup: "" unless the job number is non-empty and a non-blank
        // token is obtained.
        String userid = "";

        // 查北森
        if(StringUtils.isNotEmpty(jobNum)) {
            // 查询token信息
            String token = token2BeiSenUtil.getToken();
            if(StringUtils.isNotBlank(token)) {
                // 根据工号信息查询北森用户
                userid = queryUserIdByJobNum(token, jobNum);
            }
        }

        return userid;
    }

    /**
     * Sends a single-email lookup and expects the ID directly in the top-level "data" field, for
     * example {"data":"10086"} gives "10086".
     */
    private String queryUserIdByEmail(String token, String email) {
        String userid = "";

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        JSONObject dataJson = new JSONObject();
        dataJson.put("email", email);
        RequestBody body = RequestBody.create(mediaType, dataJson.toJSONString());
        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost + Constants.queryUserIdByEmailUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .build();

            // execute() blocks until the reply arrives; network or I/O failures jump to the catch
            // below and leave userid as "".
            Response response = client.newCall(request).execute();

            int code = response.code();
            String msg = response.body().string();
            log.error("code:{}", code);
            log.error("msg:{}", msg);

            // Any non-200 status or blank body skips parsing, and the method falls through to
            // return "".
            if(code == 200 && StringUtils.isNotBlank(msg)) {
                JSONObject bodyJson =  JSONObject.parseObject(msg);
                if(bodyJson.containsKey("data")) {
                    // getString turns a non-string "data" value into its JSON text, so a numeric
                    // ID comes back as digits.
                    userid = bodyJson.getString("data");
                }
            }
        } catch (IOException e) {
            // The IOException is logged and swallowed, so the caller cannot tell a network failure
            // from a user that was not found.
            log.error("e:{}", e);
        }

        log.error("userid:{}", userid);
        return userid;
    }


    /**
     * Sends the job number as a one-element batch and takes only the first match, for example
     * {"data":[{"userId":"123"}]} yields "123".
     */
    private String queryUserIdByJobNum(String token, String jobNum) {
        String userid = "";

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        // The endpoint takes a list, so the single job number is wrapped, giving
        // {"jobNumbers":["E001"]}.
        JSONArray jobNumbers = new JSONArray();
        jobNumbers.add(jobNum);
        JSONObject dataJson = new JSONObject();
        dataJson.put("jobNumbers", jobNumbers);
        RequestBody body = RequestBody.create(mediaType, dataJson.toJSONString());
        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost + Constants.queryUserIdByCodeUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .build();

            Response response = client.newCall(request).execute();

            int code = response.code();
            log.error("code:{}", code);

            String msg = response.body().string();
            if(code == 200 && StringUtils.isNotBlank(msg)) {
                JSONObject bodyJson =  JSONObject.parseObject(msg);
                if(bodyJson.containsKey("data")) {
                    JSONArray dataArray = bodyJson.getJSONArray("data");
                    // An empty "data" array means no match, and userid stays "".
                    if(dataArray.size() > 0) {
                        JSONObject itemJson = dataArray.getJSONObject(0);
                        if(itemJson.containsKey("userId")) {
                            userid = itemJson.getString("userId");
                        }
                    }
                }
            }
        } catch (IOException e) {
            log.error("e:{}", e);
        }

        log.error("userid:{}", userid);
        return userid;
    }
}
