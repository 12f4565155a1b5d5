package com.zalmevel.seconddev.chapanda.feishu.util;

import cn.hutool.json.JSONArray;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;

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
public class Esb2FeishuBotTodoUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuBotTodoUtil.class);
    /**
     * Supplies the token that doSendPost places in the Authorization header.
     */
    @Autowired
    private Esb2FeishuTokenUtil esb2FeishuTokenUtil;

    /**
     * title_open_id is written to title_user_id in each body, and create_open_id to the content
     * user_id. A blank token or creator open id skips every send and returns an empty string.
     * Receivers are handled in list order, with one POST each.
     */
    public String senBotTodoMessage(String requestid, String requestName, String requestmark,String create_open_id,String title_open_id,List<String> todoOpenIdList,String mobileurl,String pcurl) {
        String message_ids = "";
        String token = esb2FeishuTokenUtil.getToken();
        log.error("token present:" + StringUtils.isNotBlank(token));
        if(StringUtils.isNotBlank(token)
                && StringUtils.isNotBlank(create_open_id)){
            for(int i = 0;i < todoOpenIdList.size();i ++){
                String receiver_open_id = todoOpenIdList.get(i);
                String bodyData = appendBodyParam(requestid,requestName,create_open_id,receiver_open_id,title_open_id,mobileurl,pcurl);
                log.error("feishu-todo:{}",bodyData);
                // doSendPost rethrows I/O failures as RuntimeException. Nothing catches it here,
                // so a failure for one receiver ends the loop and the ids gathered so far are not
                // returned.
                String message = doSendPost(bodyData,token);
                // Replies that are blank, lack a code, carry a code other than "0", or have no
                // message_id in data add nothing to the result.
                if(StringUtils.isNotBlank(message)){
                    JSONObject returnData = JSONObject.parseObject(message);
                    if(returnData.containsKey("code")){
                        String code = returnData.getString("code");
                        if("0".equals(code)){
                            JSONObject dataJson = returnData.getJSONObject("data");
                            if(dataJson.containsKey("message_id")){
                                // Example: replies with ids m1 then m2 give "m1" after the first
                                // pass and "m1,m2" after the second.
                                String message_id = dataJson.getString("message_id");
                                // collect sent message ids as a comma separated list
                                message_ids = message_ids + (StringUtils.isBlank(message_ids)?message_id:","+message_id);
                            }
                        }
                    }
                }
            }
        }
        return message_ids;
    }
    /**
     * Builds a new OkHttpClient on every call and POSTs the JSON body to Constants.feishuHost
     * joined with Constants.sendBotUrl. The response body is returned whatever the HTTP status,
     * which is only logged, so callers judge success from the JSON code field.
     */
    public String doSendPost(String bodyData,String token) {
        String msg = "";
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyData);
        try {
            Request request = new Request.Builder()
                    .url(Constants.feishuHost + Constants.sendBotUrl)
                    .method("POST", body)
                    .addHeader("Authorization","Bearer "+token)
                    .addHeader("Content-Type","application/json")
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:{}", code);
            // OkHttp lets a response body be read only once, so the text is kept in msg for both
            // the log and the return.
            msg = response.body().string();
            log.error("msg:"+msg);
            return msg;
        } catch (IOException e) {
            log.error("e:"+e);
            throw new RuntimeException(e);
        }
    }
    /**
     * Produces the message body as a JSON string. It holds the receiver, the title user as an open
     * id, the content user with two summaries, and one DETAIL action that opens mobileurl on
     * mobile, Android and iOS and pcurl on desktop.
     */
    public String appendBodyParam(String requestid,String requestName,String create_open_id,String receiver_open_id,String title_open_id,String mobileurl,String pcurl) {

        JSONObject bodyJson = new JSONObject();
        bodyJson.put("template_id", Constants.botTemplateId);
        bodyJson.put("open_id", receiver_open_id);
        // approval_name and the summaries hold i18n keys rather than text. Each key is given its
        // value in the texts array below, so renaming a key means renaming its counterpart there
        // too.
        bodyJson.put("approval_name","@i18n@title");
        bodyJson.put("title_user_id", title_open_id);
        bodyJson.put("title_user_id_type", "open_id");

        JSONArray summariesArray = new JSONArray();
        JSONObject summariesObject = new JSONObject();
        summariesObject.put("summary","@i18n@summary");
        summariesArray.add(summariesObject);
        summariesObject = new JSONObject();
        summariesObject.put("summary","@i18n@requestid");
        summariesArray.add(summariesObject);
        JSONObject contentJson = new JSONObject();
        contentJson.put("user_id", create_open_id);
        contentJson.put("user_id_type", "open_id");
        contentJson.put("summaries", summariesArray);
        bodyJson.put("content", contentJson);

        JSONArray actionsArray = new JSONArray();
        JSONObject actionsObject = new JSONObject();
        actionsObject.put("action_name","DETAIL");
        actionsObject.put("url", mobileurl);
        actionsObject.put("android_url", mobileurl);
        actionsObject.put("ios_url", mobileurl);
        actionsObject.put("pc_url", pcurl);
        actionsArray.add(actionsObject);
        bodyJson.put("actions", actionsArray);

        JSONArray i18nResourcesTextsArray = new JSONArray();
        JSONObject i18nResourcesTextsJson = new JSONObject();
        i18nResourcesTextsJson.put("key","@i18n@title");
        // The title and the first summary both show requestName; the second summary shows
        // requestid.
        i18nResourcesTextsJson.put("value", requestName);
        i18nResourcesTextsArray.add(i18nResourcesTextsJson);
        i18nResourcesTextsJson = new JSONObject();
        i18nResourcesTextsJson.put("key","@i18n@summary");
        i18nResourcesTextsJson.put("value", requestName);
        i18nResourcesTextsArray.add(i18nResourcesTextsJson);
        i18nResourcesTextsJson = new JSONObject();
        i18nResourcesTextsJson.put("key","@i18n@requestid");
        i18nResourcesTextsJson.put("value", requestid);
        i18nResourcesTextsArray.add(i18nResourcesTextsJson);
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
     * Runs convertTimeStamp on a sample date in yyyy-MM-dd HH:mm:ss form, which prints the parsed
     * value next to the current time in milliseconds.
     */
    public static void main(String args[]){
        Esb2FeishuBotTodoUtil esb2FeishuSendTodoUtil = new Esb2FeishuBotTodoUtil();
        String requestid = "1154744413522714631";
        String requestName = "督导奖励申请流程-张三-2025-07-09";
        String create_open_id = "ou_example_open_id";
        String department_id = "";
        String department_name = "";
        String task_id = String.valueOf(System.currentTimeMillis());
        String uuid_id = String.valueOf(System.currentTimeMillis());
        Map params=new HashMap<>();
        List<Map<String, Object>> taskList = new ArrayList<>();
        Map<String, Object> taskMap = new HashMap<>();
        taskMap.put("open_id",create_open_id);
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
     * Returns epoch milliseconds, read in the JVM default time zone, for a date in yyyy-MM-dd
     * HH:mm:ss form. A T separator is first replaced by a space. Blank or null input gives 0, as
     * do a length other than 10, 16 or 19 and a failed parse.
     */
    public long convertTimeStamp(String date) {
        if(StringUtils.isNotBlank(date)){
            if(date.contains("T")){
                date = date.replace("T"," ");
            }
        }
        System.out.println("date:"+date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timestamp = 0L;
        try {
            if(StringUtils.isNotBlank(date)){
                System.out.println("date:"+date.length());
                // pad date-only and minute-precision values to full seconds
                if(date.length()==10){
                    date = date+" 00:00:00";
                }else if(date.length()==16){
                    date = date+":00";
                }
                // Any other length is left unparsed, so timestamp stays 0.
                if(date.length()==19){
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
        }catch (Exception e){
            log.error("e:{}", e);
        }
        return timestamp;
    }

}
