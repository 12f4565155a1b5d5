/*
 * Sends chat messages to an HTTP messaging endpoint with a bearer token from Esb2FeishuTokenUtil.
 * senCardMessage wraps template variables into an interactive card, senTextMessage wraps plain
 * text, and both post through doPostSendMessage. Each call sends a fresh random uuid. Each returns
 * a map of chat_id, msg_type, message_id and create_time taken from the response's data, filled
 * only when the code is "0" and left empty otherwise.
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
public class Esb2FeishuSendMessageUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuSendMessageUtil.class);

    @Autowired
    private Esb2FeishuTokenUtil esb2FeishuTokenUtil;
    /**
     * Every paraMap entry except templateId, templateVersionName and receiveId becomes a
     * template_variable pair, while template_id comes from the argument. The card is addressed to
     * receive_id unionId, and each value must be non-null because toString is called on it.
     */
    public Map<String,Object> senCardMessage(String template_id,String template_version_name,String unionId,Map<String, Object> paraMap){
        Map<String,Object> messageMap = new HashMap<>();
        List<String> defaultList = new ArrayList<>();
        defaultList.add("templateId");
        defaultList.add("templateVersionName");
        defaultList.add("receiveId");


        String token = esb2FeishuTokenUtil.getToken();
        log.error("token obtained:" + StringUtils.isNotBlank(token));
        if(StringUtils.isNotBlank(token)){
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
            JSONObject  templateVariable=new JSONObject();
            for (Iterator<Map.Entry<String, Object>> it = paraMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Object> item = it.next();
                String key = item.getKey();
                // Values are turned into strings, so the number 3 is sent as "3".
                String value = item.getValue().toString();
                log.error("Key: " + item.getKey() + ", Value: " + item.getValue());
                if (!defaultList.contains(key)){
                    templateVariable.put(key,value);
                }
            }

            JSONObject data_Json = new JSONObject();
            data_Json.put("template_id",template_id);
            data_Json.put("template_variable",templateVariable);

            JSONObject contentJson = new JSONObject();
            contentJson.put("type","template");
            contentJson.put("data",data_Json);

            JSONObject bodyJson = new JSONObject();
            bodyJson.put("receive_id",unionId);
            bodyJson.put("msg_type","interactive");
            // content is a JSON string nested inside the body rather than an object, for example
            // "{\"type\":\"template\",\"data\":{...}}".
            bodyJson.put("content",contentJson.toJSONString());
            // A new random uuid is generated on each call, so no two calls send the same one.
            String uuid =  UUID.randomUUID().toString();
            bodyJson.put("uuid",uuid);
            log.error("bodyJson:{}",bodyJson.toJSONString());

            String message = doPostSendMessage(bodyJson.toJSONString(),token);
            if(StringUtils.isNotBlank(message)){
                JSONObject returnData = JSONObject.parseObject(message);
                if(returnData.containsKey("code")){
                    String code = returnData.getString("code");
                    // Only code "0" fills the result; any other code, a blank body or a missing
                    // code field returns the empty map.
                    if("0".equals(code)){
                        JSONObject dataJson = returnData.getJSONObject("data");
                        String chat_id = dataJson.getString("chat_id");
                        String msg_type = dataJson.getString("msg_type");
                        String message_id = dataJson.getString("message_id");
                        String create_time = dataJson.getString("create_time");
                        //会话id
                        messageMap.put("chat_id",chat_id);
                        //消息类型
                        messageMap.put("msg_type",msg_type);
                        //消息id
                        messageMap.put("message_id",message_id);
                        //消息创建时间
                        messageMap.put("create_time",create_time);
                    }
                }
            }
        }
        return messageMap;
    }

    /**
     * Sends content to openId as a text message. The text is wrapped as the JSON string
     * {"text":...}, and the result map is filled under the same rule as in senCardMessage.
     */
    public Map<String,Object> senTextMessage(String content,String openId){
        log.error("senCardMessage start");
        Map<String,Object> messageMap = new HashMap<>();
        String token = esb2FeishuTokenUtil.getToken();
        log.error("token obtained:" + StringUtils.isNotBlank(token));
        if(StringUtils.isNotBlank(token)){
            JSONObject contentJson = new JSONObject();
            contentJson.put("text",content);

            String uuid =  UUID.randomUUID().toString();

            JSONObject bodyJson = new JSONObject();
            bodyJson.put("receive_id",openId);
            bodyJson.put("msg_type","text");
            bodyJson.put("content",contentJson.toJSONString());
            bodyJson.put("uuid",uuid);
            System.out.println("bodyJson:"+bodyJson.toJSONString());

            String message = doPostSendMessage(bodyJson.toJSONString(),token);
            if(StringUtils.isNotBlank(message)){
                JSONObject returnData = JSONObject.parseObject(message);
                if(returnData.containsKey("code")){
                    String code = returnData.getString("code");
                    if("0".equals(code)){
                        JSONObject dataJson = returnData.getJSONObject("data");
                        String chat_id = dataJson.getString("chat_id");
                        String msg_type = dataJson.getString("msg_type");
                        String message_id = dataJson.getString("message_id");
                        String create_time = dataJson.getString("create_time");
                        //会话id
                        messageMap.put("chat_id",chat_id);
                        //消息类型
                        messageMap.put("msg_type",msg_type);
                        //消息id
                        messageMap.put("message_id",message_id);
                        //消息创建时间
                        messageMap.put("create_time",create_time);
                    }
                }
            }
        }
        return messageMap;
    }

    /**
     * POSTs to Constants.feishuHost plus Constants.messageUrl with a new client on each call. The
     * body is returned for any HTTP status, and an IOException is rethrown wrapped in a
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
                    .url(Constants.feishuHost + Constants.messageUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:{}", code);
            msg = response.body().string();
            log.error("msg:{}", msg);
        }catch (IOException e){
            log.error("e:{}",e);
            throw new RuntimeException(e);
        }
        return msg;
    }
}
