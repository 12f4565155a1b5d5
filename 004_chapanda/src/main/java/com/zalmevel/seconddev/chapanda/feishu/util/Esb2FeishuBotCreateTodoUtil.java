package com.zalmevel.seconddev.chapanda.feishu.util;

import cn.hutool.json.JSONArray;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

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
public class Esb2FeishuBotCreateTodoUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuBotCreateTodoUtil.class);

    @Autowired
    private Esb2FeishuTokenUtil esb2FeishuTokenUtil;

    public  String  senBotTodoMessage(String requestid,String requestName,String requestmark,String create_open_id,String title_open_id,String receiver_open_id ,String mobileurl,String pcurl){
        //发送飞书待办消息-每条待办数据调用一次
        String message_ids ="";
        // A blank token skips sending entirely, without an exception; the caller only sees an
        // empty result.
        String token = esb2FeishuTokenUtil.getToken();
        if (StringUtils.isNotBlank(token)){
            // appendBodyParam takes receiver before title, the reverse of this method's own
            // parameter order; this call passes them in the order appendBodyParam expects.
            String bodyData = appendBodyParam(requestid,requestName,create_open_id,receiver_open_id,title_open_id,mobileurl,pcurl);
            log.error("feishu-todo:{}",bodyData);
            String message = doSendPost(bodyData,token);
            //解析返回值获取message_id
            if(StringUtils.isNotBlank(message)){
                JSONObject returnData = JSONObject.parseObject(message);
                // Fastjson's getString turns a numeric code 0 into "0", so both a number and a
                // string zero count as success.
                if(returnData.containsKey("code")){
                    String code = returnData.getString("code");
                    if(("0").equals(code)){
                        JSONObject dataJson = returnData.getJSONObject("data");
                        if(dataJson.containsKey("message_id")){
                            String message_id = dataJson.getString("message_id");
                            message_ids+=(StringUtils.isBlank(message_ids))?message_id:","+message_id;
                        }
                    }

                }

            }

        }
        return message_ids;
    }

    /**
     * 发送待办到飞书
     * @param bodyData
     * @return
     */
    public String doSendPost(String bodyData,String token){
        // 创建客户端
        String msg="";
        // Builds a new OkHttpClient on every call with OkHttp's default timeouts.
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        // 请求消息体
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyData);
        try {
            Request request = new Request.Builder().url(Constants.feishuHost+Constants.sendBotUrl).method("POST", body)
                    .addHeader("Authorization", "Bearer "+token) .addHeader("Content-Type", "application/json")
                    .build();

            Response response = client.newCall(request).execute();

            // The HTTP status is only logged; a non-2xx body is still returned, and success is
            // decided by the JSON code field.
            int code = response.code();
            log.error("code:{}",code);
            // string() reads the whole body into memory and closes it.
            msg = response.body().string();
            log.error("msg:"+msg);
            return msg;
        } catch (IOException e) {
            log.error("e:"+ e);
            // Not caught by senBotTodoMessage, so network failures reach that method's caller as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * 拼接body参数数据 创建待办消息Json格式
     * @return
     */
    public String appendBodyParam(String requestid,String requestName,String create_open_id,String receiver_open_id,String title_open_id,String mobileurl,String pcurl){
        JSONObject bodyJson = new JSONObject();
        // approval_name and summary hold the placeholder keys "@i18n@title" and "@i18n@summary".
        // The i18n_resources block below maps both to requestName.
        bodyJson.put("template_id",Constants.botTemplateId);
        bodyJson.put("open_id",receiver_open_id); //接收人
        bodyJson.put("approval_name","@i18n@title");
        bodyJson.put("title_user_id",title_open_id);
        bodyJson.put("title_user_id_type","open_id");
        JSONArray summariesArray = new JSONArray();//消息副标题
        JSONObject summariesObject = new JSONObject();
        summariesObject.put("summary","@i18n@summary");
        summariesArray.add(summariesObject);
        JSONObject contentJson = new JSONObject();
        contentJson.put("user_id",create_open_id);
        contentJson.put("user_id_type","open_id");
        contentJson.put("summaries",summariesArray);
        bodyJson.put("content",contentJson);
        JSONArray actionsArray = new JSONArray();
        JSONObject actionsObject = new JSONObject();
        actionsObject.put("action_name","DETAIL");
        // Every link is Constants.HrmHost plus the given path. The mobile path is used for url,
        // android_url and ios_url, and the pc path only for pc_url.
        actionsObject.put("url", Constants.HrmHost+mobileurl);
        actionsObject.put("android_url",Constants.HrmHost+mobileurl);
        actionsObject.put("ios_url",Constants.HrmHost+mobileurl);
        actionsObject.put("pc_url",Constants.HrmHost+pcurl);
        actionsArray.add(actionsObject);
        bodyJson.put("actions",actionsArray);
        JSONObject i18nResourcesTextsJson = new JSONObject();
        i18nResourcesTextsJson.put("@i18n@title",requestName);//消息正标题
        i18nResourcesTextsJson.put("@i18n@summary",requestName);//消息副标题
        JSONObject i18nResourcesJson = new JSONObject();
        // A single zh-CN resource is sent and marked as the default locale.
        i18nResourcesJson.put("locale","zh-CN");
        i18nResourcesJson.put("texts",i18nResourcesTextsJson);
        i18nResourcesJson.put("is_default",true);
        JSONArray i18nResourcesArray = new JSONArray();
        i18nResourcesArray.add(i18nResourcesJson);
        bodyJson.put("i18n_resources",i18nResourcesArray);
        return bodyJson.toJSONString();

    }

    public long convertTimeStamp(String date){
        // Every "T" is replaced with a space, so ISO-style text with a T separator is reduced to
        // the space-separated pattern below.
        if(StringUtils.isNotBlank(date) && date.contains("T")){
            date=date.replace("T"," ");
        }
        System.out.println("date:"+date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timestamp =0;
        try {
            if(StringUtils.isNotBlank(date)){
                System.out.println("date:"+date.length());
                // Only lengths 10 and 16 are padded: date-only text gets " 00:00:00" and text
                // without seconds gets ":00". Any other length that is not 19 is left unparsed and
                // returns 0.
                if(date.length()==10){
                    //补全时分秒
                    date = date+" 00:00:00";
                }else if(date.length()==16){
                    date=date+":00";
                }
                if(date.length()==19){
                    try {
                        // SimpleDateFormat reads the text in the JVM default time zone. A parse
                        // failure is logged and leaves the result at 0, as blank input does.
                        timestamp = sdf.parse(date).getTime();
                    } catch (ParseException e) {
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
