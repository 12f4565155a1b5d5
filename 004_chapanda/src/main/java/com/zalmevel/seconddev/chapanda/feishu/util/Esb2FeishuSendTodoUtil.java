/*
 * Builds an approval-instance JSON body from one workflow request and POSTs it to the approval
 * endpoint with a cached tenant token. senTodoMessage fetches the token first, turns the three
 * date strings into epoch-millisecond strings through convertTimeStamp, and gathers optional
 * label/value form rows, looking up the degree label through the DAO. Only when a creator open id
 * is present does it pass everything to appendBodyParam and then to doPostSendMessage. The body
 * never holds visible text directly: title, node name, department name and form cells are @i18n@
 * keys, and their texts sit in one zh-CN resource block. The HTTP outcome comes back in an
 * OkHttpDto.
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

import cn.hutool.json.JSONArray;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;
import com.zalmevel.seconddev.chapanda.feishu.dao.WorkflowDegreeLevelDao;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;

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

@Component
public class Esb2FeishuSendTodoUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuSendTodoUtil.class);

    @Autowired
    private Esb2FeishuTokenUtil esb2FeishuTokenUtil;

    @Autowired
    private WorkflowDegreeLevelDao workflowDegreeLevelDao;

    /**
     * 飞书-发送待办
     */
    public OkHttpDto senTodoMessage(String requestid, String requestName, String requestmark, String creatorName, String createTime,
                                  String nodeId, String nodeName, String archivingTime, String degree, String mobileurl,
                                  String pcurl, String create_open_id, String operator_open_id, String recepttime, String status, String cid) {
        // This fresh DTO is returned unchanged when the token is blank or create_open_id is blank,
        // so callers see no response code or body in those cases.
        OkHttpDto okHttpDto = new OkHttpDto();
        String code = "";
        String token = esb2FeishuTokenUtil.getToken();
        if(StringUtils.isNotBlank(token)) {
            // Both stay blank on this path, so appendBodyParam adds no department_id or
            // department_name field for requests sent from here.
            String department_id = "";
            String department_name = "";
            // "0" stands in when the input is blank; convertTimeStamp also returns 0 for text it
            // cannot parse, so both cases send "0".
            String createTimeStamp = "0";
            if(StringUtils.isNotBlank(createTime)){
                createTimeStamp = String.valueOf(convertTimeStamp(createTime));
            }
            String archivingTimeStamp = "0";
            if(StringUtils.isNotBlank(archivingTime)){
                archivingTimeStamp = String.valueOf(convertTimeStamp(archivingTime));
            }
            String receptTimeStamp = "0";
            if(StringUtils.isNotBlank(recepttime)){
                receptTimeStamp = String.valueOf(convertTimeStamp(recepttime));
            }

            // Row order here decides the @i18n@k/v numbering in appendBodyParam: degree, request
            // mark, receipt time, then creator, each only if non-blank. With no degree, the
            // request mark becomes k0/v0.
            List<Map<String, Object>> formList = new ArrayList<>();

            if(StringUtils.isNotBlank(degree)){
                // The level map is queried on every call that has a degree. The degree must match
                // a key exactly; an unknown degree adds no row and raises no error.
                Map<String, Object> degreeMap = workflowDegreeLevelDao.queryDegreeLevel();
                if(degreeMap.containsKey(degree)){
                    String degreeName = String.valueOf(degreeMap.get(degree));

                    Map<String, Object> formMap = new HashMap<>();
                    formMap.put("name", "紧急程度");
                    formMap.put("value", degreeName);
                    formList.add(formMap);
                }
            }

            if(StringUtils.isNotBlank(requestmark)) {
                Map<String, Object> formMap = new HashMap<>();
                formMap.put("name", "流程编号");
                formMap.put("value", requestmark);
                formList.add(formMap);
            }

            // The form shows the receipt time as the raw input text, while its converted timestamp
            // goes into the task's create_time.
            if(StringUtils.isNotBlank(recepttime)) {
                Map<String, Object> formMap = new HashMap<>();
                formMap.put("name", "接收时间");
                formMap.put("value", recepttime);
                formList.add(formMap);
            }

            if(StringUtils.isNotBlank(creatorName)){
                Map<String, Object> formMap = new HashMap<>();
                formMap.put("name", "创建人");
                formMap.put("value", creatorName);
                formList.add(formMap);
            }
            // With a blank creator open id nothing is posted, even though the token and form rows
            // were already prepared.
            if(StringUtils.isNotBlank(create_open_id)){
                String bodyData = appendBodyParam(requestid, requestName, create_open_id, department_id, department_name,
                        createTimeStamp, archivingTimeStamp, formList, nodeId, nodeName, operator_open_id, mobileurl, pcurl, receptTimeStamp, status, cid);
                log.error("feishu-todo:{}", bodyData);
                okHttpDto = doPostSendMessage(bodyData, token);
            }
        }
        return okHttpDto;
    }

    /**
     * 发送待办
     */
    public OkHttpDto doPostSendMessage(String bodyData, String token){
        // Response code and body are stored whatever the HTTP status. dataCode is set only when
        // the JSON reply has a "code" field, e.g. {"code":0,...} gives dataCode 0. After an
        // IOException the DTO comes back with nothing set.
        OkHttpDto okHttpDto = new OkHttpDto();
        // A new client is built on every call, so no connection settings or pools are shared
        // between sends.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyData);
        try {
            Request request = new Request.Builder()
                    .url(Constants.feishuHost + Constants.workflowApproveUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            // The body can be read only once, so this string is the single copy used for both
            // logging and parsing.
            String msg = response.body().string();
            log.error("todo-code:{}", code);
            log.error("todo-msg:"+msg);
            okHttpDto.setResponseCode(code);
            okHttpDto.setResponseBody(msg);
            if(StringUtils.isNotBlank(msg)){
                JSONObject returnData = JSONObject.parseObject(msg);
                if(returnData.containsKey("code")){
                    int dataCode = Integer.valueOf(returnData.getString("code"));
                    okHttpDto.setDataCode(dataCode);
                }
            }
        } catch (IOException e) {
            log.error("e:"+e);
        }
        return okHttpDto;
    }

    public String appendBodyParam(String requestid, String requestName, String create_open_id, String department_id, String department_name,
                                  String createTimeStamp, String archivingTimeStamp, List<Map<String, Object>> formList, String node_id, String nodeName,
                                  String task_open_id, String mobileurl, String pcurl, String receptTimeStamp, String status, String cid){
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("approval_code", Constants.approvalCode);

        bodyJson.put("status", status);
        bodyJson.put("instance_id", requestid);

        // The same links object is put on both the instance and its task, so both open the same PC
        // and mobile pages under HrmHost.
        JSONObject linksJson = new JSONObject();
        linksJson.put("pc_link", Constants.HrmHost + pcurl);
        linksJson.put("mobile_link", Constants.HrmHost + mobileurl);
        bodyJson.put("links", linksJson);

        // This key only resolves because a text entry with the same key and requestName as its
        // value is added further down; the task title reuses it.
        bodyJson.put("title", "@i18n@title");
        bodyJson.put("open_id", create_open_id);
        bodyJson.put("start_time", createTimeStamp);
        bodyJson.put("end_time", archivingTimeStamp);
        // currentTimeMillis is read separately for the instance and for the task, so the two
        // update_time values can differ by a few milliseconds.
        bodyJson.put("update_time", String.valueOf(System.currentTimeMillis()));
        bodyJson.put("display_method", Constants.browser);
        bodyJson.put("update_mode", Constants.updateMode);
        log.error("update_time:{}", String.valueOf(System.currentTimeMillis()));

        JSONArray taskListArray = new JSONArray();
        log.error("task_open_id:"+task_open_id);
        JSONObject taskListJson = new JSONObject();
        // The task id joins requestid and cid behind a fixed prefix; requestid 123 with cid 9
        // gives "weaver_123_9". The same pair always yields the same id.
        taskListJson.put("task_id", "weaver_"+requestid + "_" + cid);
        taskListJson.put("open_id", task_open_id);
        taskListJson.put("title", "@i18n@title");
        taskListJson.put("links", linksJson);
        taskListJson.put("status", status);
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
        JSONObject i18nResourcesTextsJson = new JSONObject();
        i18nResourcesTextsJson.put("key", "@i18n@title");
        i18nResourcesTextsJson.put("value", requestName);
        i18nResourcesTextsArray.add(i18nResourcesTextsJson);

        i18nResourcesTextsJson = new JSONObject();
        i18nResourcesTextsJson.put("key", "@i18n@node");
        i18nResourcesTextsJson.put("value", nodeName);
        i18nResourcesTextsArray.add(i18nResourcesTextsJson);

        // department_id wins when present, and department_name is used only when the id is blank.
        // Its text goes through its own i18n key.
        if(StringUtils.isNotBlank(department_id)){
            bodyJson.put("department_id", department_id);
        }else if(StringUtils.isNotBlank(department_name)){
            String key = "@i18n@departmentname";
            bodyJson.put("department_name", key);

            i18nResourcesTextsJson = new JSONObject();
            i18nResourcesTextsJson.put("key", key);
            i18nResourcesTextsJson.put("value", department_name);
            i18nResourcesTextsArray.add(i18nResourcesTextsJson);
        }

        JSONArray formArray = new JSONArray();
        // Keys are numbered by list position, so every row gets distinct keys within one body.
        // Each row must carry non-null "name" and "value" entries because both are read with
        // toString.
        for(int i=0;i<formList.size();i++){
            Map<String, Object> formMap = formList.get(i);
            String name = formMap.get("name").toString();
            String value = formMap.get("value").toString();
            String key_key = "@i18n@k" + i;
            String val_key = "@i18n@v" + i;

            JSONObject formJson = new JSONObject();
            formJson.put("name", key_key);
            formJson.put("value", val_key);
            formArray.add(formJson);

            i18nResourcesTextsJson = new JSONObject();
            i18nResourcesTextsJson.put("key", key_key);
            i18nResourcesTextsJson.put("value", name);
            i18nResourcesTextsArray.add(i18nResourcesTextsJson);

            i18nResourcesTextsJson = new JSONObject();
            i18nResourcesTextsJson.put("key", val_key);
            i18nResourcesTextsJson.put("value", value);
            i18nResourcesTextsArray.add(i18nResourcesTextsJson);
        }
        bodyJson.put("form", formArray);

        JSONObject i18nResourcesJson = new JSONObject();
        // One locale block, flagged as the default, holds every text the keys above refer to.
        i18nResourcesJson.put("locale", "zh-CN");
        i18nResourcesJson.put("texts", i18nResourcesTextsArray);
        i18nResourcesJson.put("is_default", "true");

        JSONArray i18nResourcesArray = new JSONArray();
        i18nResourcesArray.add(i18nResourcesJson);
        bodyJson.put("i18n_resources", i18nResourcesArray);



        return bodyJson.toJSONString();
    }

    /**
     * Builds sample arguments and converts one sample date string. It sends no request; its only
     * visible output is the length line printed by convertTimeStamp.
     */
    public static void main(String[] args){
        Esb2FeishuSendTodoUtil esb2FeishuSendTodoUtil = new Esb2FeishuSendTodoUtil();
        String requestid = "1154744413522714631";
        String requestName = "督导奖励申请流程-张三-2025-07-09";
        String create_open_id = "ou_00000000000000000000000000000000";
        String department_id = "";
        String department_name = "";
        String createTimeStamp = String.valueOf(System.currentTimeMillis());
        String archivingTimeStamp = String.valueOf(System.currentTimeMillis());
        Map<String, Object> degreeMap = new HashMap<>();
        List<Map<String, Object>> taskList = new ArrayList<>();
        Map<String, Object> taskMap = new HashMap<>();
        taskMap.put("open_id", create_open_id);
        taskList.add(taskMap);

        List<Map<String, Object>> formList = new ArrayList<>();
        Map<String, Object> formMap = new HashMap<>();
        formMap.put("name", "创建人");
        formMap.put("value", "张三");
        formList.add(formMap);

        formMap = new HashMap<>();
        formMap.put("name", "紧急程度");
        formMap.put("value", "紧急");
        formList.add(formList.size(), formMap);

        String node_id = "1151724772346716177";
        String nodeName = "1级审批";
        String date = "2025-07-17 21:07:48";
        long long_date = esb2FeishuSendTodoUtil.convertTimeStamp(date);
    }

    /**
     * 格式化日期字符串，将"T"替换为空格，并转换成时间戳，单位为毫秒
     * @return 时间戳，无法解析时为0
     */
    public long convertTimeStamp(String date){
        // Every "T" becomes a space, so text shaped like yyyy-MM-ddTHH:mm:ss parses with the space
        // pattern below.
        if(StringUtils.isNotBlank(date) && date.contains("T")){
            date = date.replace("T", " ");
        }
        // SimpleDateFormat is not thread-safe; a new instance per call keeps concurrent callers
        // from sharing one. Parsing uses the JVM's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timestamp = 0;
        try {
            if(StringUtils.isNotBlank(date)){
                System.out.println("date:"+date.length());
                // Only three lengths are accepted. A 10-character date gets " 00:00:00" and a
                // 16-character minute value gets ":00", both reaching the parseable 19 characters;
                // any other length returns 0.
                if(date.length() == 10){
                    date = date + " 00:00:00";
                }else if(date.length() == 16){
                    date = date + ":00";
                }
                if(date.length() == 19){
                    try {
                        timestamp = sdf.parse(date).getTime();
                    } catch (ParseException e) {
                        log.error("e:{}", e);
                    }
                }
            }
        } catch (Exception e) {
            log.error("e:{}", e);
        }
        return timestamp;
    }
}
