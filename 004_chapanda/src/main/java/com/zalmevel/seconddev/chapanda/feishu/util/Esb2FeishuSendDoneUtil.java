/*
 * Sends the state of one workflow request, with its single task, to a remote approval endpoint as
 * a JSON instance record. senTodoMessage gets a bearer token, turns the date strings into
 * epoch-millisecond strings through convertTimeStamp and collects the form rows. appendBodyParam
 * turns these into the request body, and doPostSendMessage posts it. Every display text in the
 * body is given as an "@i18n@..." key, and its actual text sits in one zh-CN resource list built
 * alongside. The caller gets back the response's "code" field as a string.
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

import cn.hutool.json.JSONArray;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;
import com.zalmevel.seconddev.chapanda.feishu.dao.WorkflowDegreeLevelDao;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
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
 * 同步待办
 */
@Component
public class Esb2FeishuSendDoneUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuSendDoneUtil.class);

    /**
     * Supplies the bearer token; when it returns a blank value, senTodoMessage sends nothing and
     * returns "".
     */
    @Autowired
    private Esb2FeishuTokenUtil esb2FeishuTokenUtil;

    /**
     * Gives the map from a degree code to its display name, which senTodoMessage uses to label the
     * degree form row.
     */
    @Autowired
    private WorkflowDegreeLevelDao workflowDegreeLevelDao;

    /**
     * An instance made with new has no injected fields, so from here only methods that skip both
     * autowired fields can run, such as convertTimeStamp.
     */
    public static void main(String[] args) {
        Esb2FeishuSendDoneUtil esb2FeishuSendTodoUtil = new Esb2FeishuSendDoneUtil();
        String requestid = "1154744413522714631";
        String requestName = "督导奖励申请流程-王小明-2025-07-09";
        String create_open_id = "ou_xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";
        String department_id = "";
        String department_name = "";
        String createTime = String.valueOf(System.currentTimeMillis());
        String pcurl = String.valueOf(System.currentTimeMillis());
        Map<String,String> form = new HashMap<>();
        List<Map<String,Object>> taskList = new ArrayList<>();
        Map<String,Object> taskMap = new HashMap<>();
        taskMap.put("open_id",create_open_id);
        taskList.add(taskMap);
        List<Map<String,Object>> formList = new ArrayList<>();
        Map<String,Object> formMap = new HashMap<>();
        formMap.put("name","创建人");
        formMap.put("value","王小明");
        formList.add(formMap);
        formMap = new HashMap<>();
        formMap.put("name","紧急程度");
        formMap.put("value","紧急");
        formList.add(formMap);

        String node_id = "1151724772346716177";
        String nodeName = "1级审批";
        String recepttime = "2025-07-17 21:07:48";

        // Only this conversion runs; it prints the parsed epoch value for a "yyyy-MM-dd HH:mm:ss"
        // string.
        esb2FeishuSendTodoUtil.convertTimeStamp(recepttime);
    }

    /**
     * Returns the "code" value from the endpoint's JSON reply, or "" when there is no token, no
     * create_open_id, an empty reply or a reply without "code". The status argument is passed
     * through unchanged to both the instance and its task.
     */
    public String senTodoMessage(String requestid, String requestName, String requestmark, String creatorName, String createTime, String nodeId, String nodeName, String archivingTime, String degree, String mobileurl, String pcurl, String create_open_id, String operator_open_id,String recepttime, String status,String cid) {
        log.error("senTodoMessage start");
        String code = "";
        String token = esb2FeishuTokenUtil.getToken();;
        log.error("token:" + (StringUtils.isNotBlank(token) ? "***" : ""));

        if(StringUtils.isNotBlank(token)){
            // Both department values stay empty, so the department_id and department_name branches
            // in appendBodyParam never add anything for calls from here.
            String department_id = "";
            String department_name = "";
            // "0" stands in for a blank time; convertTimeStamp also returns 0 for input it cannot
            // parse, so such input is sent as "0" too.
            String createTimeStamp = "0";
            if(StringUtils.isNotBlank(createTime)) {
                createTimeStamp = String.valueOf(convertTimeStamp(createTime));
            }
            String archivingTimeStamp = "0";
            if(StringUtils.isNotBlank(archivingTime)) {
                archivingTimeStamp = String.valueOf(convertTimeStamp(archivingTime));
            }
            String receptTimeStamp = "0";
            if(StringUtils.isNotBlank(recepttime)) {
                receptTimeStamp = String.valueOf(convertTimeStamp(recepttime));
            }

            log.error("createTimeStamp:{}", createTimeStamp);
            log.error("archivingTimeStamp:{}", archivingTimeStamp);
            log.error("receptTimeStamp:{}", receptTimeStamp);
            // Rows are added in a fixed order: creator, degree, request mark, request id, receive
            // time. appendBodyParam numbers them by this position, so a skipped row shifts the
            // keys of every later one.
            List<Map<String,Object>> formList = new ArrayList<>();
            if(StringUtils.isNotBlank(creatorName)) {
                Map<String,Object> formMap = new HashMap<>();
                formMap.put("name","创建人");
                formMap.put("value",creatorName);
                formList.add(formMap);
            }
            if(StringUtils.isNotBlank(degree)) {
                // The degree row is added only when the queried map holds this exact code; an
                // unknown code is dropped without a log entry.
                Map<String,Object> degreeMap = workflowDegreeLevelDao.queryDegreeLevel();
                if(degreeMap.containsKey(degree)) {
                    String degreeName = String.valueOf(degreeMap.get(degree));
                    Map<String,Object> formMap = new HashMap<>();
                    formMap.put("name","紧急程度");
                    formMap.put("value",degreeName);
                    formList.add(formMap);
                }
            }
            if(StringUtils.isNotBlank(requestmark)) {
                Map<String,Object> formMap = new HashMap<>();
                formMap.put("name","流程编号");
                formMap.put("value",requestmark);
                formList.add(formMap);
            }
            if(StringUtils.isNotBlank(requestid)) {
                Map<String,Object> formMap = new HashMap<>();
                formMap.put("name","流程ID");
                formMap.put("value",requestid);
                formList.add(formMap);
            }
            if(StringUtils.isNotBlank(recepttime)) {
                Map<String,Object> formMap = new HashMap<>();
                formMap.put("name","接收时间");
                formMap.put("value",recepttime);
                formList.add(formMap);
            }
            // The open id of the creator is required to post, while a blank operator id still gets
            // sent as the task's open_id.
            if(StringUtils.isNotBlank(create_open_id)) {
                String bodyData = appendBodyParam(requestid, requestName, create_open_id, department_id, department_name, createTimeStamp, archivingTimeStamp, formList, nodeId, nodeName, operator_open_id, mobileurl, pcurl, receptTimeStamp, status, cid);
                log.error("feishu-done:{}", bodyData);
                String message = doPostSendMessage(bodyData, token);
                log.error("feishu-done-message:{}",message);
                if(StringUtils.isNotBlank(message)){
                    // fastjson throws on a body that is not valid JSON, so such a reply ends this
                    // method with an exception rather than an empty code.
                    JSONObject returnData = JSONObject.parseObject(message);
                    if(returnData.containsKey("code")) {
                        code = returnData.getString("code");
                    }
                }
            }
        }
        return code;
    }

    /**
     * Returns the response body whatever the HTTP status is, which is only logged. An IOException
     * is rethrown wrapped in a RuntimeException, so senTodoMessage gets no code for that call.
     */
    public String doPostSendMessage(String bodyData,String token) {
        String msg = "";
        // A new client is built on every call, so no connection pool is shared between sends.
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyData);
        try {
            Request request = new Request.Builder().
                    url(Constants.feishuHost + Constants.workflowApproveUrl).method("POST", body)
                    .addHeader("Authorization", "Bearer "+token).
                    addHeader("Content-Type", "application/json").build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:{}", code);
            msg = response.body().string();
            log.error("msg:" + msg);
            return msg;
        } catch (IOException e) {
            log.error("e:"+e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Assembles the instance JSON. Titles, node names, form rows and the department name all carry
     * placeholder keys, and the key-to-text pairs go into the single default zh-CN resource entry
     * added at the end.
     */
    public String appendBodyParam(String requestid,String requestName,String create_open_id,String department_id,String department_name, String createTimeStamp,String archivingTimeStamp, List<Map<String,Object>> formList, String node_id, String nodeName, String task_open_id, String mobileurl, String pcurl, String receptTimeStamp, String status,String cid) {
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("approval_code", Constants.approvalCode);
        bodyJson.put("status", status);
        bodyJson.put("instance_id", requestid);

        JSONObject linksJson = new JSONObject();
        // Both links are Constants.HrmHost with the given path appended, and the same object is
        // reused in the instance and in its task.
        linksJson.put("pc_link", Constants.HrmHost + pcurl);
        linksJson.put("mobile_link", Constants.HrmHost + mobileurl);

        bodyJson.put("links", linksJson);
        bodyJson.put("title", "@i18n@title");
        bodyJson.put("open_id", create_open_id);
        bodyJson.put("start_time",createTimeStamp);
        bodyJson.put("end_time", archivingTimeStamp);
        // The current time is read separately here, for the log and for the task, so the values
        // can differ by a few milliseconds.
        bodyJson.put("update_time", String.valueOf(System.currentTimeMillis()));
        bodyJson.put("display_method", Constants.browser);
        bodyJson.put("update_mode",  Constants.updateMode);
        log.error("update_time:{}", String.valueOf(System.currentTimeMillis()));
        JSONArray taskListArray = new JSONArray();
        log.error("task_open_id:" + task_open_id);
        JSONObject taskListJson = new JSONObject();
        // The task id joins requestid and cid; for requestid "123" and cid "4" it is
        // "weaver_123_4".
        taskListJson.put("task_id", "weaver_" + requestid+ "_" + cid);
        taskListJson.put("open_id", task_open_id);
        taskListJson.put("title", "@i18n@title");
        taskListJson.put("links", linksJson);
        taskListJson.put("status",status);
        taskListJson.put("create_time", receptTimeStamp);
        taskListJson.put("end_time", archivingTimeStamp);
        taskListJson.put("update_time", String.valueOf(System.currentTimeMillis()));
        taskListJson.put("display_method", Constants.browser);
        taskListJson.put("exclude_statistics", Constants.excludeStatistics);
        taskListJson.put("node_id", node_id);
        taskListJson.put("node_name", "@i18n@node");
        taskListArray.add(taskListJson);

        bodyJson.put("task_list", taskListArray);

        JSONArray i18nResourcesTextsArray = new JSONArray();
        //i18nResources
        JSONObject i18nResourcesTextsJson = new JSONObject();
        i18nResourcesTextsJson.put("key", "@i18n@title");
        i18nResourcesTextsJson.put("value", requestName);
        i18nResourcesTextsArray.add(i18nResourcesTextsJson);

        //i18nResources
        i18nResourcesTextsJson = new JSONObject();
        i18nResourcesTextsJson.put("key", "@i18n@node");
        i18nResourcesTextsJson.put("value", nodeName);
        i18nResourcesTextsArray.add(i18nResourcesTextsJson);

        // A department id takes precedence; the name is used only when the id is blank, and it
        // goes through its own resource key.
        if(StringUtils.isNotBlank(department_id)) {
            bodyJson.put("department_id", department_id);
        } else if(StringUtils.isNotBlank(department_name)) {
            String key = "@i18n@" + "departmentname";
            bodyJson.put("department_name", key);
            //i18nResources
            i18nResourcesTextsJson = new JSONObject();
            i18nResourcesTextsJson.put("key", key);
            i18nResourcesTextsJson.put("value", department_name);
            i18nResourcesTextsArray.add(i18nResourcesTextsJson);

        }

        JSONArray formArray = new JSONArray();
        // Each row i gets the keys "@i18n@k" + i for its name and "@i18n@v" + i for its value. Two
        // rows give k0, v0, k1, v1 and add four texts after the title and node texts. A row whose
        // name or value is null throws a NullPointerException here.
        for(int i=0; i< formList.size();i++) {
            Map<String,Object> formMap = formList.get(i);
            String name = formMap.get("name").toString();
            String value = formMap.get("value").toString();
            String key_key = "@i18n@k" + i;
            String val_key = "@i18n@v" + i;

            JSONObject formJson = new JSONObject();
            formJson.put("name",key_key);
            formJson.put("value",val_key);
            formArray.add(formJson);

            //i18nResources
            i18nResourcesTextsJson = new JSONObject();
            i18nResourcesTextsJson.put("key", key_key);
            i18nResourcesTextsJson.put("value", name);
            i18nResourcesTextsArray.add(i18nResourcesTextsJson);

            //i18nResources
            i18nResourcesTextsJson = new JSONObject();
            i18nResourcesTextsJson.put("key", val_key);
            i18nResourcesTextsJson.put("value", value);
            i18nResourcesTextsArray.add(i18nResourcesTextsJson);
        }
        bodyJson.put("form", formArray);

        JSONObject i18nResourcesJson = new JSONObject();
        i18nResourcesJson.put("locale", "zh-CN");
        i18nResourcesJson.put("texts", i18nResourcesTextsArray);
        // The flag is sent as the string "true", not as a JSON boolean.
        i18nResourcesJson.put("is_default", "true");

        JSONArray i18nResourcesArray = new JSONArray();
        i18nResourcesArray.add(i18nResourcesJson);

        bodyJson.put("i18n_resources", i18nResourcesArray);
        return bodyJson.toJSONString();
    }

    /**
     * Returns epoch milliseconds in the JVM's default time zone, or 0 for blank input, input of an
     * unhandled length or input that fails to parse.
     */
    public long convertTimeStamp(String date) {
        // A "T" between date and time becomes a space, so ISO-style input can match the pattern
        // below.
        if(StringUtils.isNotBlank(date) && date.contains("T")) {
            date = date.replace("T"," ");
        }
        System.out.println("date:" + date);
        // The formatter is created on each call, so concurrent calls do not share
        // SimpleDateFormat's mutable state.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timestamp = 0;
        try {
            if(StringUtils.isNotBlank(date)) {
                System.out.println("date:" + date.length());
                // A 10-character date-only value gets midnight appended, and a 16-character value
                // without seconds gets ":00". For example "yyyy-MM-ddTHH:mm" becomes "yyyy-MM-dd
                // HH:mm" and then "yyyy-MM-dd HH:mm:00", which is 19 characters.
                if(date.length() == 10) {
                    date = date + " 00:00:00";
                } else if(date.length() == 16) {
                    date = date + ":00";
                }

                // Only 19-character strings are parsed. A value with milliseconds, 23 characters
                // after the replacement, stays at 0.
                if (date.length() == 19) {
                    try {
                        timestamp = sdf.parse(date).getTime();
                    } catch (ParseException e) {
                        log.error("e:{}", e);
                    }
                }
                log.error("timestamp:{}", timestamp);
                System.out.println(timestamp);
                System.out.println(String.valueOf(System.currentTimeMillis()));
            }
        } catch (Exception e) {
            log.error("e:{}", e);
        }
        return timestamp;
    }
}
