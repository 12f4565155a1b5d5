/*
 * Wraps five POST calls to the performance endpoints of the remote HR API, all built the same way:
 * a new OkHttpClient, a fastjson body, a URL made from Constants.beishenHost plus an endpoint
 * path, and an "Authorization: Bearer <token>" header. The caller supplies the token; nothing here
 * fetches or caches it. The two "Count" methods return the raw response body on HTTP 200 and an
 * empty string otherwise, leaving parsing to the caller. The three "query" methods parse the body
 * and return only the data.items array, or an empty array. No state is shared between calls
 * besides the static logger, and an IOException from any call surfaces as a RuntimeException.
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
 * 绩效接口
 **/
@Component
public class Performance2BeiSenUtil {
    /**
     * Requests, status codes and bodies are all logged at error level, whether or not the call
     * succeeded.
     */
    private static final Logger log = LoggerFactory.getLogger(Performance2BeiSenUtil.class);
    /**
     * Posts page, capacity, year and period to the activity manager endpoint and returns the
     * unparsed body. The parameters are Strings, so page "1" is sent as the JSON string "1", not
     * the number 1.
     */
    public String  getActivityManagerCount(String token,String page,String capacity,String year,String period){
        String bodyData ="";
        // A new client is built on every call, so no connection pool is reused between requests.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // The body is JSON but is labelled text/plain, matching the Content-Type header set below.
        MediaType mediaType = MediaType.parse("text/plain");
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("page",page);
        bodyJson.put("capacity",capacity);
        //年份
        bodyJson.put("year",year);
        //期数
        bodyJson.put("period",period);
        log.error("bodyJson:{}",bodyJson.toJSONString());
        //下面是传参部分
        RequestBody body = RequestBody.create(mediaType,bodyJson.toJSONString());
        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost + Constants.activityManagerUrl)
                    .method("POST", body)
                    //下面的是放置Token，这个有可能会变，所以需要手动获取。
                    .addHeader("Authorization", "Bearer "+token)
                    .addHeader("Content-Type", "text/plain")
                    .build();
            //这里是返回的信息，我们获取这个对比看是否成功
            Response response = client.newCall(request).execute();
            // Only an exact 200 counts as success; any other status, including other 2xx codes,
            // takes the else branch and leaves bodyData empty.
            int code= response.code();
            log.error("code:{}",code);
            if(code == 200){
                // string() reads and consumes the whole body, so each branch reads it exactly
                // once.
                bodyData = response.body().string();
            }else{
                String msg = response.body().string();
                log.error("msg:{}",msg);
            }
            log.error("bodyData:{}",bodyData);
        } catch (IOException e) {
            log.error("e:{}",e.getMessage());
            // The checked IOException is rethrown unchecked, so the method either returns a string
            // or throws; it never returns null.
            throw new RuntimeException(e);
        }
        // An empty string means a non-200 status; callers must check for it before parsing.
        return bodyData;
    }
    /**
     * 根据token查询绩效考核主题信息
     * @param token
     * @param page
     * @param capacity
     * @param year
     * @param period
     * @return
     */
    public JSONArray queryActivityManager(String token, String page, String capacity, String year, String period) {
        // Stays empty unless every check below passes, so callers cannot tell "no results" from a
        // failed call.
        JSONArray performanceArray = new JSONArray();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("page",page);
        bodyJson.put("capacity",capacity);
        //年份
        bodyJson.put("year",year);
        //期数
        bodyJson.put("period",period);
        log.error("bodyJson:{}",bodyJson.toJSONString());
        //下面是传参部分
        RequestBody body = RequestBody.create(mediaType,bodyJson.toJSONString());
        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost + Constants.activityManagerUrl)
                    .method("POST", body)
                    //下面的是放置Token，这个有可能会变，所以需要手动获取。
                    .addHeader("Authorization", "Bearer "+token)
                    .addHeader("Content-Type", "text/plain")
                    .build();
            //这里是返回的信息，我们获取这个对比看是否成功
            Response response = client.newCall(request).execute();
            int code= response.code();
            // The body is read before the status check because both branches use it, and a
            // response body can be consumed only once.
            String msg = response.body().string();
            log.error("code:{}",code);
            log.error("msg:{}",msg);
            if(code == 200){
                if(StringUtils.isNotBlank(msg)){
                    JSONObject returnJson = JSONObject.parseObject(msg);
                    // The call counts as successful only if the HTTP status is 200 and the JSON
                    // "code" field is also "200". getString turns a numeric 200 into "200", so
                    // both forms pass.
                    if(returnJson.containsKey("code")){
                        String dataCode = returnJson.getString("code");
                        if("200".equals(dataCode)){
                            JSONObject dataObject = returnJson.getJSONObject("data");
                            // Only data.items is kept; other fields in data are dropped. For
                            // example, {"code":"200","data":{"items":[{..},{..}]}} yields a
                            // two-element array.
                            if(dataObject.containsKey("items")){
                                JSONArray itemsArray = dataObject.getJSONArray("items");
                                performanceArray.addAll(itemsArray);
                            }
                        }
                    }
                }
             }else{
                log.error("msg:{}",msg);
            }
        } catch (IOException e) {
            // Unlike the other methods, this one does not log the exception before rethrowing it.
            throw new RuntimeException(e);
        }
        return performanceArray;
    }

    /**
     * 查询绩效考核项目信息总条数
     * @param token
     * @param page
     * @param capacity
     * @param activityManagerId
     * @return
     */
    public String getAssessmentItemCount(String token, String page, String capacity, String activityManagerId) {
        String bodyData ="";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("page",page);
        bodyJson.put("capacity",capacity);
        bodyJson.put("activityManagerId",activityManagerId);
        JSONObject sortJson = new JSONObject();
        // The sort object has a single key "Name" with the integer value -1. The same sort is used
        // by queryAssessmentItem.
        sortJson.put("Name",-1);
        bodyJson.put("sort",sortJson);
        log.error("bodyJson:{}",bodyJson.toJSONString());
        //下面是传参部分
        RequestBody body = RequestBody.create(mediaType,bodyJson.toJSONString());
        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost + Constants.assessmentItemUrl)
                    .method("POST", body)
                    //下面的是放置Token，这个有可能会变，所以需要手动获取。
                    .addHeader("Authorization", "Bearer "+token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            //这里是返回的信息，我们获取这个对比看是否成功
            Response response = client.newCall(request).execute();
            int code= response.code();
            log.error("code:{}",code);
            if(code == 200){
                bodyData = response.body().string();

            }else{
                String msg = response.body().string();
                log.error("msg:{}",msg);
            }

        } catch (IOException e) {
            log.error("e:{}",e.getMessage());
            throw new RuntimeException(e);
        }

        // Same contract as getActivityManagerCount: an empty string means a non-200 status.
        return bodyData;
    }

    /**
     * 根据token查询绩效考核项目信息
     * @param token
     * @param page
     * @param capacity
     * @param activityManagerId
     * @return
     */
    public JSONArray queryAssessmentItem(String token,String page,String capacity,String activityManagerId) {
        JSONArray assessmentItemArray = new JSONArray();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("page",page);
        bodyJson.put("capacity",capacity);
        bodyJson.put("activityManagerId",activityManagerId);
        JSONObject sortJson = new JSONObject();
        sortJson.put("Name",-1);
        bodyJson.put("sort",sortJson);
        log.error("bodyJson:{}",bodyJson.toJSONString());
        //下面是传参部分
        RequestBody body = RequestBody.create(mediaType,bodyJson.toJSONString());
        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost + Constants.assessmentItemUrl)
                    .method("POST", body)
                    //下面的是放置Token，这个有可能会变，所以需要手动获取。
                    .addHeader("Authorization", "Bearer "+token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            //这里是返回的信息，我们获取这个对比看是否成功
            Response response = client.newCall(request).execute();
            int code= response.code();
            // Read once up front so it can be both parsed and logged.
            String msg = response.body().string();
            log.error("code:{}",code);
            log.error("msg:{}",msg);
            if(code == 200){
                if(StringUtils.isNotBlank(msg)){
                    JSONObject returnJson = JSONObject.parseObject(msg);
                    if(returnJson.containsKey("code")){
                        String dataCode = returnJson.getString("code");
                        // The code is compared as a string, so a body without "code", or with any
                        // other value, returns the empty array.
                        if("200".equals(dataCode)){
                            JSONObject dataObject = returnJson.getJSONObject("data");
                            if(dataObject.containsKey("items")){
                                JSONArray itemsArray = dataObject.getJSONArray("items");
                                assessmentItemArray.addAll(itemsArray);
                            }
                        }
                    }
                }
            }else{
                log.error("msg:{}",msg);
            }
        } catch (IOException e) {
            log.error("e:{}",e.getMessage());
            throw new RuntimeException(e);
        }
        return assessmentItemArray;
    }


    /**
     * 根据token查询绩效考核项目得分信息
     * @param token
     * @param activityManagerId
     * @return
     */
    public JSONArray queryAssessment(String token,String activityManagerId) {
        JSONArray assessmentArray = new JSONArray();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        JSONObject bodyJson = new JSONObject();
        String[] columns ={
                "_id",
                "Name",
                "ModifiedTime",
                "ActivityManagerId"
        };
        // fastjson serialises the String[] as a JSON array. For activityManagerId "a1" the body
        // holds "columns":["_id","Name","ModifiedTime","ActivityManagerId"] and
        // "assessmentIds":["a1"].
        bodyJson.put("columns",columns);
        String[] assessmentIds ={
                activityManagerId
        };
        bodyJson.put("assessmentIds",assessmentIds);
        log.error("bodyJson:{}",bodyJson.toJSONString());
        //下面是传参部分
        RequestBody body = RequestBody.create(mediaType,bodyJson.toJSONString());
        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost + Constants.assessmentItemUrl)
                    .method("POST", body)
                    //下面的是放置Token，这个有可能会变，所以需要手动获取。
                    .addHeader("Authorization", "Bearer "+token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            //这里是返回的信息，我们获取这个对比看是否成功
            Response response = client.newCall(request).execute();
            int code= response.code();
            String msg = response.body().string();
            log.error("code:{}",code);
            log.error("msg:{}",msg);
            if(code == 200){
                if(StringUtils.isNotBlank(msg)){
                    JSONObject returnJson = JSONObject.parseObject(msg);
                    if(returnJson.containsKey("code")){
                        String dataCode = returnJson.getString("code");
                        if("200".equals(dataCode)){
                            JSONObject dataObject = returnJson.getJSONObject("data");
                            if(dataObject.containsKey("items")){
                                JSONArray itemsArray = dataObject.getJSONArray("items");
                                assessmentArray.addAll(itemsArray);
                            }
                        }
                    }
                }
            }else{
                // Unlike the other methods, this uses string concatenation instead of a {}
                // placeholder.
                log.error("msg:"+msg);
            }
        } catch (IOException e) {
            log.error("e:{}",e.getMessage());
            throw new RuntimeException(e);
        }
        // Empty array on a non-200 status or a failed body check; an IOException throws instead.
        return assessmentArray;
    }

}
