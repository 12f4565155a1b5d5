/*
 * Builds and posts a Feishu approval-instance sync request for one workflow request and its
 * current task. senTodoMessage fetches a token, turns the creation, archiving and receipt times
 * into millisecond timestamps with convertTimeStamp, and collects display fields for the form. It
 * then gets the JSON body from appendBodyParam and POSTs it with doPostSendMessage. Display
 * strings never go straight into the title, node and form fields; those fields hold @i18n@ keys,
 * and the matching texts travel in a single zh-CN i18n_resources entry. The caller gets back the
 * response's code field, or an empty string.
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

@Component
public class Esb2FeishuSendDeleteUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuSendDeleteUtil.class);

    @Autowired
    private Esb2FeishuTokenUtil esb2FeishuTokenUtil;

    @Autowired
    private WorkflowDegreeLevelDao workflowDegreeLevelDao;

    /**
     * Returns the code from the sync call as a string. It returns an empty string when the token
     * is blank, when create_open_id is blank, or when the response body is empty or has no code.
     * The status and cid arguments pass through unchanged to both the instance and its single
     * task.
     */
    public String senTodoMessage(String requestid,String requestName,String requestmark,String creatorName,String createTime,String nodeId,String nodeName,String archivingTime,String degree,String mobileurl,String pcurl,String create_open_id,String operator_open_id,String recepttime,String status,String cid) {
        log.error("senTodoMessage start");
        String code = "";
        String token = esb2FeishuTokenUtil.getToken();
        log.error("token obtained:"+StringUtils.isNotBlank(token));
        if(StringUtils.isNotBlank(token)) {
            // Department id and name stay empty on this path, so appendBodyParam adds neither
            // department_id nor department_name.
            String department_id = "";
            String department_name = "";
            // A blank time is sent as "0"; a time that convertTimeStamp cannot parse also comes
            // out as 0.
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

            // Form rows are added only for non-blank values, in a fixed order: creator, urgency,
            // request mark, request id, receipt time. Every name and value added here is non-null,
            // so the toString calls in appendBodyParam always have something to work on.
            List<Map<String,Object>> formList = new ArrayList<>();
            if(StringUtils.isNotBlank(creatorName)){
                Map<String,Object> formMap = new HashMap<>();
                formMap.put("name","创建人");
                formMap.put("value",creatorName);
                formList.add(formMap);
            }
            if(StringUtils.isNotBlank(degree)){
                // The degree code is looked up in a map loaded from the DAO on each call. A code
                // with no entry adds no urgency row rather than showing the raw code.
                Map<String,Object> degreeMap = workflowDegreeLevelDao.queryDegreeLevel();
                if(degreeMap.containsKey(degree)){
                    String degreeName = String.valueOf(degreeMap.get(degree));
                    Map<String,Object> formMap = new HashMap<>();
                    formMap.put("name","紧急程度");
                    formMap.put("value",degreeName);
                    formList.add(formMap);
                }
            }
            if(StringUtils.isNotBlank(requestmark)){
                Map<String,Object> formMap = new HashMap<>();
                formMap.put("name","流程编号");
                formMap.put("value",requestmark);
                formList.add(formMap);
            }
            if(StringUtils.isNotBlank(requestid)){
                Map<String,Object> formMap = new HashMap<>();
                formMap.put("name","流程ID");
                formMap.put("value",requestid);
                formList.add(formMap);
            }
            // The receipt time appears in the form as the text given, while the task's create_time
            // uses the parsed receptTimeStamp.
            if(StringUtils.isNotBlank(recepttime)){
                Map<String,Object> formMap = new HashMap<>();
                formMap.put("name","接收时间");
                formMap.put("value",recepttime);
                formList.add(formMap);
            }

            // Without a creator open_id no request is sent, and code stays empty even though a
            // token was already fetched.
            if(StringUtils.isNotBlank(create_open_id)) {
                String bodyData = appendBodyParam(requestid, requestName, create_open_id, department_id, department_name, createTimeStamp,archivingTimeStamp, formList, nodeId,nodeName, operator_open_id,mobileurl,pcurl,receptTimeStamp,status,cid);
                log.error("feishu-delete:{}",bodyData);
                String message = doPostSendMessage(bodyData, token);
                log.error("feishu-delete-message:{}",message);
                if(StringUtils.isNotBlank(message)) {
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
     * POSTs the prepared JSON to the workflow approval URL with a Bearer token and returns the
     * response body regardless of HTTP status. An IOException is logged and rethrown unchecked, so
     * it propagates out of senTodoMessage.
     */
    public String  doPostSendMessage(String bodyData,String token){
        String msg = "";
        okhttp3.OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyData);
        try {
            Request request = new Request.Builder()
                    .url(Constants.feishuHost+Constants.workflowApproveUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:{}",code);
            msg = response.body().string();
            log.error("msg:"+msg);
            return msg;
        }catch (IOException e){
            log.error("e:"+e);
            throw new RuntimeException(e);
        }
    }

    public String appendBodyParam(String requestid,String requestName, String create_open_id, String department_id, String department_name,String createTimeStamp,String archivingTimeStamp,List<Map<String,Object>> formList,String node_id,String nodeName,String task_open_id,String mobileurl,String pcurl,String receptTimeStamp,String status,String cid){
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("approval_code", Constants.approvalCode);
        bodyJson.put("status", status);
        bodyJson.put("instance_id",requestid);
        JSONObject linksJson = new JSONObject();
        // Both links put HrmHost in front of the given paths, and the same linksJson object is
        // reused for the task.
        linksJson.put("pc_link",Constants.HrmHost+pcurl);
        linksJson.put("mobile_link",Constants.HrmHost+mobileurl);
        bodyJson.put("links", linksJson);
        bodyJson.put("title", "@i18n@title");
        bodyJson.put("open_id", create_open_id);
        bodyJson.put("start_time", createTimeStamp);
        bodyJson.put("end_time", archivingTimeStamp);
        // update_time is read from the clock separately for the instance, the log line and the
        // task, so the values can differ by a few milliseconds.
        bodyJson.put("update_time", String.valueOf(System.currentTimeMillis()));
        bodyJson.put("display_method", Constants.browser);
        bodyJson.put("update_mode", Constants.updateMode);
        log.error("update_time:{}",String.valueOf(System.currentTimeMillis()));


        // 审批任务列表
        JSONArray taskListArray = new JSONArray();
        // 处理taskList
        log.error("task_open_id:"+task_open_id);
        JSONObject taskListJson = new JSONObject();
        // The task id joins the fixed prefix, the request id and cid: request 42 with cid 7 gives
        // weaver_42_7. The same request with another cid is therefore a different task.
        taskListJson.put("task_id", "weaver_"+requestid+"_"+cid);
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

        // department_id takes precedence over department_name, so at most one of the two fields is
        // sent. The name goes in as its own i18n key.
        if(StringUtils.isNotBlank(department_id)){
            bodyJson.put("department_id", department_id);
        }else if(StringUtils.isNotBlank(department_name)){
            String key = "@i18n@departmentname";
            bodyJson.put("department_name",key);
            i18nResourcesTextsJson = new JSONObject();
            i18nResourcesTextsJson.put("key",key);
            i18nResourcesTextsJson.put("value",department_name);
            i18nResourcesTextsArray.add(i18nResourcesTextsJson);
        }

        JSONArray formArray = new JSONArray();
        // The loop index numbers each key pair, so rows keep their order and two rows with the
        // same label still get distinct keys.
        for(int i=0;i<formList.size();i++){
            Map<String,Object> formMap = formList.get(i);
            String name = formMap.get("name").toString();
            String value = formMap.get("value").toString();

            String key_key = "@i18n@k"+i;
            String val_key = "@i18n@v"+i;

            JSONObject formJson = new JSONObject();
            formJson.put("name",key_key);
            formJson.put("value",val_key);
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
        i18nResourcesJson.put("locale", "zh-CN");
        i18nResourcesJson.put("texts", i18nResourcesTextsArray);
        // is_default is sent as the string "true", not as a JSON boolean.
        i18nResourcesJson.put("is_default", "true");
        JSONArray i18nResourcesArray = new JSONArray();
        i18nResourcesArray.add(i18nResourcesJson);

        bodyJson.put("i18n_resources", i18nResourcesArray);
        return bodyJson.toJSONString();
    }


    /**
     * Builds sample arguments and runs convertTimeStamp on a 19-character date string; it sends no
     * request.
     */
    public static void main(String[] args) {
        Esb2FeishuSendDeleteUtil esb2FeishuSendTodoUtil = new Esb2FeishuSendDeleteUtil();
        String requestid = "1154744413522714631";
        String requestName = "督导奖励申请流程-张三-2025-07-09";

        String create_open_id = "ou_00000000000000000000000000000000";
        String department_id = "";
        String department_name = "";
        String create_time = String.valueOf(System.currentTimeMillis());
        String archiving_time = String.valueOf(System.currentTimeMillis());

        Map<String,Object> extra = new HashMap<>();

        List<Map<String,Object>> taskList = new ArrayList<>();

        Map<String,Object> taskMap = new HashMap<>();
        taskMap.put("open_id",create_open_id);
        taskList.add(taskMap);

        List<Map<String,Object>> formList = new ArrayList<>();

        Map<String,Object> formMap = new HashMap<>();
        formMap.put("name","创建人");
        formMap.put("value","张三");
        formList.add(formMap);

        formMap = new HashMap<>();
        formMap.put("name","紧急程度");
        formMap.put("value","紧急");
        formList.add(formMap);

        String node_id = "1151724772346716177";
        String nodeName = "1级审批";

        String date = "2025-07-17 21:07:48";
        long dateStamp = esb2FeishuSendTodoUtil.convertTimeStamp(date);
    }

    /**
     * Turns a local date-time string into epoch milliseconds. A T separator first becomes a space.
     * A 10-character date then gets midnight appended, and a 16-character value gets ":00"
     * seconds, so both reach the 19 characters of yyyy-MM-dd HH:mm:ss. The result is 0 for a blank
     * string, for any other length, such as a 23-character value with fractions, or for a parse
     * failure.
     */
    public long convertTimeStamp(String date) {
        long timestamp = 0;
        if(StringUtils.isNotBlank(date) && date.contains("T")){
            date = date.replace("T", " ");
        }
        System.out.println("date:"+date);
        // Parsing uses the JVM's default time zone. SimpleDateFormat is lenient by default, so an
        // out-of-range field such as month 13 rolls forward instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if(StringUtils.isNotBlank(date)) {
                System.out.println("date:"+date.length());
                if(date.length() == 10){
                    date = date + " 00:00:00";
                }else if(date.length() == 16){
                    date = date + ":00";
                }

                if(date.length() == 19){
                    try {
                        timestamp = sdf.parse(date).getTime(); // 毫秒时间戳
                    }catch (ParseException e){
                        log.error("e:{}",e);
                    }
                }
                log.error("timestamp:{}",timestamp);
                System.out.println(timestamp);
                System.out.println(String.valueOf(System.currentTimeMillis()));
            }
        }catch (Exception e){
            log.error("e:{}",e);
        }
        return timestamp;
    }
}
