/*
 * Adds one user as an attendee to an existing calendar event and returns the attendee id the
 * remote service reports. sendUserCalendarEvents gets a bearer token from the injected token
 * helper and builds a body holding one "user" attendee plus the shared notification flag. It
 * formats the request path from the calendar and event ids and passes everything to doHttpPost,
 * which returns the raw response text for the caller to parse. An empty string comes back when the
 * token is blank, the reply is blank, or the reply's code is not "0".
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;

import java.io.IOException;
import java.util.HashMap;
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
public class Esb2FeishuCalendarAttendeesUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuCalendarAttendeesUtil.class);
    @Autowired
    Esb2FeishuTokenUtil esb2FeishuTokenUtil;
    public String sendUserCalendarEvents(String user_id, String calendar_id, String event_id){
        String attendee_id = "";
        Map<String, String>paramMap= new HashMap<String, String>();
        // 1、获取 token
        String token = esb2FeishuTokenUtil.getToken();
        log.error("token obtained:"+StringUtils.isNotBlank(token));
        if(StringUtils.isNotBlank(token)) {
            // 2、参数拼接 bodyData
            JSONArray attendeesArray=new JSONArray();
            JSONObject attendeesJson=new JSONObject();
            attendeesJson.put("type","user");
            attendeesJson.put("user_id",user_id);
            attendeesArray.add(attendeesJson);
            JSONObject bodyJson=new JSONObject();
            bodyJson.put("attendees",attendeesArray);
            bodyJson.put("need_notification",Constants.need_notification);
            log.error("bodyJson:"+bodyJson.toJSONString());
            // Argument order matters here: the template's first placeholder receives calendar_id
            // and the second receives event_id.
            String calendarAttendeesUrl= String.format(Constants.calendarAttendeesUrl,calendar_id,event_id);
            log.error("calendarAttendeesUrl:"+calendarAttendeesUrl);
            String message = this.doHttpPost(bodyJson.toJSONString(), token, calendarAttendeesUrl);
            if(StringUtils.isNotBlank(message)) {
                JSONObject returnData = JSONObject.parseObject(message);
                // The code is read with getString, so a numeric 0 in the JSON is rendered as "0"
                // and still matches the success check below.
                if(returnData.containsKey("code")){
                    String code=returnData.getString("code");
                    if("0".equals(code)){
                        JSONObject dataJson=returnData.getJSONObject("data");
                        JSONArray attendeesList=dataJson.getJSONArray("attendees");
                            // attendee_id is overwritten on every pass, so if the reply lists
                            // several attendees the last one's id is returned. An empty array
                            // leaves the result as "".
                            for (int i = 0; i < attendeesList.size(); i++) {
                                JSONObject attendeeJson=attendeesList.getJSONObject(i);
                                attendee_id=attendeeJson.getString("attendee_id");
                            }
                    }
                }
            }
        }
        return attendee_id;
    }

    /**
     * A new client is built on every call. The response body text is returned whatever the HTTP
     * status, which is only logged, so callers judge success solely from the JSON code field. An
     * IOException is logged and rethrown unchecked, so it reaches the caller of
     * sendUserCalendarEvents.
     */
    public String doHttpPost(String bodyData,String token,String calendarAttendeesUrl){
        String msg="";
        log.error("bodyData:{}",bodyData);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyData);
        try {
            Request request = new Request.Builder()
                    .url(Constants.feishuHost+calendarAttendeesUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer "+token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            int code=response.code();
            log.error("code:{}",code);
            msg = response.body().string();
            log.error("msg:"+msg);
        } catch (IOException e) {
            log.error("e:"+e);
            throw new RuntimeException(e);
        }
        return msg;
    }
}
