/*
 * Gathers 360-degree assessment results for every employee email the DAO returns and flattens them
 * into one JSON row per questionnaire. queryAssessment360Data loops over the emails.
 * convertAssessmentData fetches a bearer token, posts one email and maps the parsed reply, and
 * doHttpPost performs the HTTP call. Rows from all emails are concatenated in the order the DAO
 * lists them. A non-200 reply yields no rows for that email, while an IOException surfaces as a
 * RuntimeException and ends the whole run.
 */
package com.zalmevel.seconddev.chapanda.beisen.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.dao.HrmAssessment360Dao;

import java.io.IOException;
import java.util.List;
import java.util.Map;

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
 * @Event 调用北森360测评工具类
 */
@Component
public class Esb2BeiSenAssessment360Util {
    private static final Logger log = LoggerFactory.getLogger(Esb2BeiSenAssessment360Util.class);
    @Autowired
    Token2BeiSenUtil token2BeiSenUtil;
    @Autowired
    HrmAssessment360Dao hrmAssessment360Dao;

    /**
     * Makes one remote request per non-blank email, one after another, so run time grows with the
     * number of employees. An empty email list returns an empty array.
     */
    public JSONArray queryAssessment360Data(){
        JSONArray assessmentArray = new JSONArray();

        List<Map<String,Object>> emailList  = hrmAssessment360Dao.queryEmployeeEmail();

        for(int i=0; i<emailList.size(); i++){
            Map<String,Object> emailMap = emailList.get(i);
            String email = emailMap.get("email").toString();
            if(StringUtils.isNotBlank(email)){
                JSONArray dataArray = convertAssessmentData(email);
                // addAll appends the per-email rows as they are, so an email listed twice produces
                // its rows twice.
                assessmentArray.addAll(dataArray);
            }
        }
        return assessmentArray;
    }

    /**
     * Returns an empty array when the email or token is blank, when the HTTP call gives an empty
     * body, or when the reply has no data field. Otherwise it returns one row per questionnaire
     * across all activities.
     */
    public JSONArray convertAssessmentData(String email){
        JSONArray assessmentArray = new JSONArray();

        if(StringUtils.isNotBlank(email)) {
            // getToken is invoked on every call, so once per email during queryAssessment360Data.
            String token = token2BeiSenUtil.getToken();
            if (StringUtils.isNotBlank(token)) {
                JSONObject bodyJson = new JSONObject();
                bodyJson.put("email", email);
                log.error("bodyJson:{}", bodyJson.toJSONString());
                String msg = doHttpPost(token, bodyJson.toJSONString());
                if (StringUtils.isNotBlank(msg)) {
                    JSONObject msgJson = JSONObject.parseObject(msg);
                    if (msgJson.containsKey("data")) {
                        JSONObject dataJson = msgJson.getJSONObject("data");
                        // Person fields default to empty strings so every row still carries all
                        // keys when personInfo or one of its fields is absent.
                        String personnelStaffCode = "";
                        String personnelMail = "";
                        String personnelName = "";
                        if (dataJson.containsKey("personInfo")) {
                            JSONObject personInfoJson = dataJson.getJSONObject("personInfo");
                            if (personInfoJson.containsKey("personnelName")) {
                                personnelName = personInfoJson.getString("personnelName");
                            }
                            if (personInfoJson.containsKey("personnelMail")) {
                                personnelMail = personInfoJson.getString("personnelMail");
                            }
                            if (personInfoJson.containsKey("personnelStaffCode")) {
                                personnelStaffCode = personInfoJson.getString("personnelStaffCode");
                            }
                        }
                        log.error("personnelStaffCode:{}", personnelStaffCode);
                        log.error("personnelMail:{}", personnelMail);

                        // Example: two activities holding three and zero questionnaires give three
                        // rows, each repeating the same person fields. An activity with no
                        // questionnaires adds nothing.
                        if (dataJson.containsKey("activityList")) {
                            JSONArray activityListArray = dataJson.getJSONArray("activityList");
                            for (int i = 0; i < activityListArray.size(); i++) {
                                JSONObject activityJson = activityListArray.getJSONObject(i);
                                String activityID = "";
                                if (activityJson.containsKey("activityID")) {
                                    activityID = activityJson.getString("activityID");
                                }
                                String activityName = "";
                                if (activityJson.containsKey("activityName")) {
                                    activityName = activityJson.getString("activityName");
                                }

                                String createTime = "";
                                if (activityJson.containsKey("createTime")) {
                                    createTime = activityJson.getString("createTime");
                                }
                                // Starts empty so an activity lacking questionnaireInfoList skips
                                // the inner loop instead of failing on null.
                                JSONArray questionnaireInfoList = new JSONArray();
                                if (activityJson.containsKey("questionnaireInfoList")) {
                                    questionnaireInfoList = activityJson.getJSONArray("questionnaireInfoList");
                                }
                                log.error("activityID:{}", activityID);
                                log.error("createTime:{}", createTime);
                                log.error("questionnaireInfoList:{}", questionnaireInfoList.size());

                                for (int n = 0; n < questionnaireInfoList.size(); n++) {
                                    JSONObject questionnaireInfoJson = questionnaireInfoList.getJSONObject(n);
                                    // Unlike the activity fields, these are read without
                                    // containsKey checks, so a missing key puts null into the row.
                                    String questionnaireID = questionnaireInfoJson.getString("questionnaireID");
                                    String questionnaireName = questionnaireInfoJson.getString("questionnaireName");
                                    String otherAvg = questionnaireInfoJson.getString("otherAvg");
                                    String lastUpdateTime = questionnaireInfoJson.getString("lastUpdateTime");
                                    log.error("questionnaireID:{}", questionnaireID);
                                    log.error("otherAvg:{}", otherAvg);
                                    log.error("lastUpdateTime:{}", lastUpdateTime);
                                    JSONObject assessJson = new JSONObject();
                                    // Each row joins person, activity and questionnaire fields
                                    // under these short keys; renaming a key changes the output
                                    // format seen by every caller.
                                    assessJson.put("gsyx", personnelMail);
                                    assessJson.put("gh", personnelStaffCode);
                                    assessJson.put("hdid", activityID);
                                    assessJson.put("hdmc", activityName);
                                    assessJson.put("wjid", questionnaireID);
                                    assessJson.put("wjmc", questionnaireName);
                                    assessJson.put("zzjg", otherAvg);
                                    // Replacing T with a space turns a value shaped like
                                    // yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd HH:mm:ss. An absent
                                    // createTime stays an empty string.
                                    assessJson.put("cjsj", createTime.replace("T", " "));
                                    // A questionnaire without lastUpdateTime gets an empty
                                    // completion time.
                                    assessJson.put("wcsj", StringUtils.defaultString(lastUpdateTime).replace("T", " "));
                                    assessmentArray.add(assessJson);
                                }
                            }
                        }

                    }
                }
            }
        }

        return assessmentArray;
    }

    /**
     * Builds a new OkHttpClient per call and posts the JSON body to the 360 query URL with a
     * bearer token. It returns the raw body only for HTTP 200 and an empty string for any other
     * status, which convertAssessmentData treats as no data.
     */
    public String doHttpPost(String token,String bodyJson) {
        String bodyData="";
        //创建OkHttpClient客户端
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        //声明数据类型为json字符串
        MediaType mediaType = MediaType.parse("application/json");
        //                                      Content-Type为json字符串类型，bodyJson是具体数据
        RequestBody body = RequestBody.create(mediaType, bodyJson);
        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost+Constants.query360AssessmentUrl)
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer "+token)
                    .build();
            Response response = client.newCall(request).execute();

            int code = response.code();
            // The body is read before the status check so it can be logged even when the status is
            // not 200.
            String msg = response.body().string();
            log.error("code:{}",code);
            log.error("msg:{}",msg);
            if(code==200){
                bodyData = msg;
            }

        } catch (IOException e) {
            // Wrapping in RuntimeException lets the failure propagate out of
            // queryAssessment360Data, which stops the loop for all remaining emails.
            throw new RuntimeException(e);
        }
        return  bodyData;
    }


}
