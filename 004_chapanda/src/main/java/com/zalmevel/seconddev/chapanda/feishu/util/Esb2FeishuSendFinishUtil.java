/*
 * Pushes the state of one workflow request to an approval endpoint as a JSON instance that holds
 * one task. senTodoMessage gets a bearer token from Esb2FeishuTokenUtil and turns the create,
 * archive and receive times into epoch milliseconds through convertTimeStamp. It then gathers
 * labelled form rows, looking up urgency names through WorkflowDegreeLevelDao, and passes
 * everything to appendBodyParam to build the body and to doPostSendMessage to POST it. The caller
 * gets back the code field of the response. Apart from the two injected beans, every method keeps
 * its state in locals.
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
 * Both collaborators are field-injected by Spring, so an instance made with new, as in main, has
 * them null and can use only the methods that do not touch them: appendBodyParam,
 * doPostSendMessage and convertTimeStamp.
 */
@Component
public class Esb2FeishuSendFinishUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuSendFinishUtil.class);

    @Autowired
    private Esb2FeishuTokenUtil esb2FeishuTokenUtil;
    @Autowired
    private WorkflowDegreeLevelDao workflowDegreeLevelDao;

    /**
     * Returns the response's code as text, or an empty string when no token is obtained,
     * create_open_id is blank, the response body is blank or it has no code key.
     */
    public String senTodoMessage(String requestid,String requestName,String requestmark,String creatorName,String createTime,String nodeId, String nodeName,String archivingTime,String degree,
                                 String mobileurl,String pcurl,String create_open_id,String operator_open_id,String recepttime,String status,String cid){
        log.error("senTodoMessage start");
        String code = "";
        String token = esb2FeishuTokenUtil.getToken();
        log.error("token obtained:" + StringUtils.isNotBlank(token));
        if(StringUtils.isNotBlank(token)){
            // Both department fields stay empty, so appendBodyParam never adds department_id or
            // department_name to the body built here.
            String department_id = "";
            String department_name = "";
            // A blank time is sent as "0", and a non-blank time that convertTimeStamp cannot parse
            // also becomes "0", because that method returns 0 on failure.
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
            // Rows go in the order creator, urgency, request mark, request id, receive time, and
            // blank ones are skipped; appendBodyParam numbers rows by this order, so the first row
            // kept becomes k0/v0.
            List<Map<String, Object>> formList = new ArrayList<>();
            if(StringUtils.isNotBlank(creatorName)){
                Map<String, Object> formMap = new HashMap<>();
                formMap.put("name","创建人");
                formMap.put("value",creatorName);
                formList.add(formMap);
            }
            if(StringUtils.isNotBlank(degree)){
                // degree is used as a key into the DAO's map; a degree missing from that map adds
                // no urgency row at all rather than showing the raw value.
                Map<String, Object> degreeMap = workflowDegreeLevelDao.queryDegreeLevel();
                if(degreeMap.containsKey(degree)){
                    String degreeName = String.valueOf(degreeMap.get(degree));
                    Map<String, Object> formMap = new HashMap<>();
                    formMap.put("name","紧急程度");
                    formMap.put("value",degreeName);
                    formList.add(formMap);
                }
            }
            if(StringUtils.isNotBlank(requestmark)){
                Map<String, Object> formMap = new HashMap<>();
                formMap.put("name","流程编号");
                formMap.put("value",requestmark);
                formList.add(formMap);
            }
            if(StringUtils.isNotBlank(requestid)){
                Map<String, Object> formMap = new HashMap<>();
                formMap.put("name","流程ID");
                formMap.put("value",requestid);
                formList.add(formMap);
            }
            // The raw receive-time text is shown as a form row, while its parsed millisecond value
            // goes separately into the task's create_time.
            if(StringUtils.isNotBlank(recepttime)){
                Map<String, Object> formMap = new HashMap<>();
                formMap.put("name","接收时间");
                formMap.put("value",recepttime);
                formList.add(formMap);
            }
            // Without an applicant open id nothing is posted and the empty code is returned.
            if(StringUtils.isNotBlank(create_open_id)){
                String bodyData = appendBodyParam(requestid,requestName,create_open_id,department_id,department_name,createTimeStamp,archivingTimeStamp,formList,nodeId,nodeName,operator_open_id,mobileurl,pcurl,receptTimeStamp,status,cid);
                log.error("feishu-finish:{}",bodyData);
                // doPostSendMessage turns an IOException into a RuntimeException, so a network
                // failure reaches the caller of senTodoMessage instead of yielding an empty code.
                String message = doPostSendMessage(bodyData,token);
                log.error("feishu-finish-message:{}",message);
                if(StringUtils.isNotBlank(message)){
                    JSONObject returnData = JSONObject.parseObject(message);
                    if(returnData.containsKey("code")){
                        code = returnData.getString("code");
                    }
                }
            }
        }
        return code;
    }

    /**
     * Builds a new OkHttpClient on each call and POSTs the JSON to Constants.feishuHost plus
     * Constants.workflowApproveUrl with a Bearer header. The body text is returned for any HTTP
     * status, error statuses included, and only an IOException is rethrown, wrapped in a
     * RuntimeException.
     */
    public String doPostSendMessage(String bodyData,String token){
        String msg = "";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyData);
        try{
            Request request = new Request.Builder()
                    .url(Constants.feishuHost + Constants.workflowApproveUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:{}", code);
            msg = response.body().string();
            log.error("msg:"+msg);
        }catch (IOException e){
            log.error("e:"+e);
            throw new RuntimeException(e);
        }
        return msg;
    }

    public String appendBodyParam(String requestid,String requestName,String create_open_id,String department_id,String department_name,String createTimeStamp,String archivingTimeStamp,List<Map<String, Object>> formList,
                                  String node_id,String nodeName,String task_open_id,String mobileurl,String pcurl,String receptTimeStamp,String status,String cid){
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("approval_code", Constants.approvalCode); //审批定义code
        bodyJson.put("status", status);  //实例状态
        bodyJson.put("instance_id", requestid);

        JSONObject linksJson = new JSONObject();
        // pcurl and mobileurl are appended to Constants.HrmHost, and the same links object is
        // reused for the task entry.
        linksJson.put("pc_link", Constants.HrmHost + pcurl);  //审批实例的 PC 端跳转链接
        linksJson.put("mobile_link", Constants.HrmHost + mobileurl);  //审批实例的移动端跳转链接
        bodyJson.put("links", linksJson);

        bodyJson.put("title", "@i18n@title");
        bodyJson.put("open_id", create_open_id);  //申请人
        bodyJson.put("start_time", createTimeStamp); //审批实例开始时间，单位ms
        bodyJson.put("end_time", archivingTimeStamp); //审批实例结束时间，单位ms
        // update_time is read from the clock while the body is built; the instance and the task
        // each make their own call, so their values can differ by a millisecond.
        bodyJson.put("update_time", String.valueOf(System.currentTimeMillis())); //审批实例修改时间，单位ms
        bodyJson.put("display_method", Constants.browser); //展示方式
        bodyJson.put("update_mode", Constants.updateMode); //覆盖方式
        log.error("update_time:{}",String.valueOf(System.currentTimeMillis()));


        //任务列表
        JSONArray taskListArray = new JSONArray();
        log.error("task_open_id:"+task_open_id);
        JSONObject taskListJson = new JSONObject();
        // For example, requestid 42 and cid 7 give the task id weaver_42_7.
        taskListJson.put("task_id", "weaver_"+requestid+"_"+cid);  //审批任务唯一标识：weaver_ + requestid + _ + cid
        taskListJson.put("open_id", task_open_id);  //审批人
        taskListJson.put("title", "@i18n@title"); //审批任务名称
        taskListJson.put("links", linksJson); //审批任务的跳转链接
        taskListJson.put("status", status); //审批任务状态
        // receptTimeStamp marks when the task arrived; end_time reuses the archive time, which is
        // "0" when none was given.
        taskListJson.put("create_time", receptTimeStamp); //审批任务开始时间，单位ms
        taskListJson.put("end_time", archivingTimeStamp); //审批任务结束时间
        taskListJson.put("update_time", String.valueOf(System.currentTimeMillis())); //审批任务修改时间
        taskListJson.put("display_method", Constants.browser); //展示方式
        taskListJson.put("exclude_statistics", Constants.excludeStatistics); //是否不计入任务统计
        taskListJson.put("node_id", node_id); //审批任务节点的唯一标识id
        taskListJson.put("node_name", "@i18n@node"); //审批任务节点的名称
        taskListArray.add(taskListJson);
        bodyJson.put("task_list", taskListArray);

        //i18n_resources
        JSONArray i18nResourcesTextsArray = new JSONArray();
        JSONObject i18nResourcesTextsJson = new JSONObject();
        i18nResourcesTextsJson.put("key", "@i18n@title");
        i18nResourcesTextsJson.put("value", requestName);
        i18nResourcesTextsArray.add(i18nResourcesTextsJson);

        i18nResourcesTextsJson = new JSONObject();
        i18nResourcesTextsJson.put("key", "@i18n@node");
        i18nResourcesTextsJson.put("value", nodeName);
        i18nResourcesTextsArray.add(i18nResourcesTextsJson);

        // department_id takes precedence, and department_name is used, through its own i18n key,
        // only when no id is given.
        if(StringUtils.isNotBlank(department_id)){
            bodyJson.put("department_id", department_id);  //部门ID
        }else{
            if(StringUtils.isNotBlank(department_name)){
                String key = "@i18n@departmentname";
                bodyJson.put("department_name", key);  //部门名称
                i18nResourcesTextsJson = new JSONObject();
                i18nResourcesTextsJson.put("key", key);
                i18nResourcesTextsJson.put("value", department_name);
                i18nResourcesTextsArray.add(i18nResourcesTextsJson);
            }
        }

        JSONArray formArray = new JSONArray();
        // Each row i yields one form entry with keys @i18n@k<i> and @i18n@v<i>, plus two text
        // entries. For example, a single creator row gives form [{name:@i18n@k0,value:@i18n@v0}]
        // and texts k0 → the label, v0 → the creator name. Every map needs non-null name and
        // value, because toString is called on both.
        for(int i=0;i<formList.size();i++){
            Map<String,Object> formMap = formList.get(i);
            String name = formMap.get("name").toString();
            String value = formMap.get("value").toString();
            String key_key = "@i18n@k"+i;
            String val_key = "@i18n@v"+i;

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
        i18nResourcesJson.put("locale","zh-CN");
        i18nResourcesJson.put("texts",i18nResourcesTextsArray);
        // is_default is sent as the string "true", not as a JSON boolean.
        i18nResourcesJson.put("is_default","true");
        JSONArray i18nResourcesArray = new JSONArray();
        i18nResourcesArray.add(i18nResourcesJson);
        bodyJson.put("i18n_resources", i18nResourcesArray);

        return bodyJson.toJSONString();
    }

    /**
     * Builds sample inputs and runs convertTimeStamp on a sample date; nothing is posted, and the
     * result is only printed inside convertTimeStamp.
     */
    public static void main(String[] args) {
        Esb2FeishuSendFinishUtil esb2FeishuSendTodoUtil = new Esb2FeishuSendFinishUtil();

        String requestid = "1154744413522714631";
        String requestName = "督导奖励申请流程-张三-2025-07-09";
        String create_open_id = "ou_00000000000000000000000000000000";
        String department_id = "";
        String department_name =  "";
        String createTimeStamp = String.valueOf(System.currentTimeMillis());
        String archivingTimeStamp = String.valueOf(System.currentTimeMillis());
        Map<String, Object> paraMap = new HashMap<>();
        List<Map<String, Object>> taskList = new ArrayList<>();
        Map<String, Object> taskMap = new HashMap<>();
        taskMap.put("open_id", create_open_id);
        taskList.add(taskMap);
        List<Map<String, Object>> formList = new ArrayList<>();
        Map<String, Object> formMap = new HashMap<>();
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
        long timestamp = esb2FeishuSendTodoUtil.convertTimeStamp(date);


    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the JVM default time zone to epoch milliseconds and returns 0
     * for blank, unparseable or oddly sized input. A T separator becomes a space first. A
     * 10-character date gets " 00:00:00" and a 16-character value gets ":00", so yyyy-MM-ddTHH:mm
     * (16 characters) becomes a 19-character string that parses.
     */
    public long convertTimeStamp(String date){
        if(StringUtils.isNotBlank(date) && date.contains("T")){
            date = date.replace("T"," ");
        }
        System.out.println("date:"+date);

        // A new formatter on each call keeps this method free of shared mutable state.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timestamp = 0;
        try {
            if(StringUtils.isNotBlank(date)){
                System.out.println("date:"+date.length());
                if(date.length()==10){
                    date = date + " 00:00:00";
                }else if(date.length()==16){
                    date = date + ":00";
                }

                // Any other length, such as one with milliseconds or a zone suffix, is not parsed
                // and leaves timestamp at 0.
                if(date.length()==19){
                    try {
                        // SimpleDateFormat is lenient by default, so out-of-range fields such as
                        // month 13 roll over instead of throwing.
                        timestamp = sdf.parse(date).getTime();
                    } catch (ParseException e) {
                        log.error("e:{}",e);
                    }
                }
                log.error("timestamp:{}",timestamp);
                System.out.println(timestamp);//时间戳
                System.out.println(String.valueOf(System.currentTimeMillis()));

            }
        }catch (Exception e){
            log.error("e:{}",e);
        }
        return timestamp;
    }
}
