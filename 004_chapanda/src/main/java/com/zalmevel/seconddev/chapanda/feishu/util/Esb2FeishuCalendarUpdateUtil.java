/*
 * Changes an existing calendar event with an HTTP PATCH and returns an event id.
 * updateCalendarEvents builds the same body shape as createCalendarEvents, formats the path from
 * calendar_id and event_id, and has doHttpPatch send it and return the raw response text. On code
 * "0" the event id is taken from data.event.event_id. Unlike creation, the event_id passed in is
 * returned unchanged when the token is blank or the call fails, so a non-empty result does not
 * show that the update succeeded.
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

import com.alibaba.fastjson.JSONArray;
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
public class Esb2FeishuCalendarUpdateUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuCalendarUpdateUtil.class);
    @Autowired
    Esb2FeishuTokenUtil esb2FeishuTokenUtil;
    /**
     * fastjson's default serialization drops keys whose value is null, so passing null for summary
     * or description leaves that key out of the patch, while an empty string is sent as-is.
     */
    public String updateCalendarEvents(String calendar_id, String event_id,String summary, String description, String start_date, String end_date, String location_name, String location_address){
        // 1、获取 token
        String token = esb2FeishuTokenUtil.getToken();
        log.error("token obtained:"+StringUtils.isNotBlank(token));
        if(StringUtils.isNotBlank(token)) {
            // 2、参数拼接 bodyData
            JSONObject bodyJson=new JSONObject();
            bodyJson.put("summary",summary);
            bodyJson.put("description",description);
            bodyJson.put("need_notification",Constants.need_notification);
            // A blank start_date or end_date leaves that time object out of the patch; an
            // unsupported non-blank length is sent as timestamp "0".
            if(StringUtils.isNotBlank(start_date)){
                long startTime = convertTimeStamp(start_date);
                JSONObject startJson=new JSONObject();
                startJson.put("timestamp",String.valueOf(startTime));
                bodyJson.put("start_time",startJson);
            }
            if(StringUtils.isNotBlank(end_date)){
                long endTime = convertTimeStamp(end_date);
                JSONObject endJson=new JSONObject();
                endJson.put("timestamp",String.valueOf(endTime));
                bodyJson.put("end_time",endJson);
            }
            // The visibility, attendee ability, free/busy status, color and reminder values always
            // come from Constants, so every update resets them to those fixed values.
            bodyJson.put("visibility",Constants.visibility);
            bodyJson.put("attendee_ability",Constants.attendee_ability);
            bodyJson.put("free_busy_status",Constants.free_busy_status);
            // A location is sent only when both name and address are non-blank.
            if(StringUtils.isNotBlank(location_name)&&StringUtils.isNotBlank(location_address)) {
                JSONObject locationJson = new JSONObject();
                locationJson.put("name", location_name);
                locationJson.put("address", location_address);
                bodyJson.put("location",locationJson);
            }
            bodyJson.put("color",Constants.color);
            JSONArray remindersArray=new JSONArray();
            JSONObject remindersJson=new JSONObject();
            remindersJson.put("minutes",Constants.minutes);
            remindersArray.add(remindersJson);
            bodyJson.put("reminders",remindersArray);

            // The path template receives calendar_id first and event_id second.
            String updateCalendarUrl=String.format(Constants.updateCalendarUrl,calendar_id,event_id);
            log.error("updateCalendarUrl:{}",updateCalendarUrl);
            log.error("bodyJson:{}",bodyJson.toJSONString());
            String message = this.doHttpPatch(bodyJson.toJSONString(), token, updateCalendarUrl);
            if(StringUtils.isNotBlank(message)) {
                JSONObject returnData = JSONObject.parseObject(message);
                if(returnData.containsKey("code")){
                    String code=returnData.getString("code");
                    // Only when the code is "0" and data.event has an event_id is the parameter
                    // replaced with the reply's value.
                    if("0".equals(code)){
                        JSONObject dataJson=returnData.getJSONObject("data");
                        JSONObject eventJson=dataJson.getJSONObject("event");
                        if(eventJson.containsKey("event_id")){
                            event_id=eventJson.getString("event_id");
                        }
                    }
                }
            }
        }
        return event_id;
    }

    /**
     * Sends the body as a PATCH with a bearer header to Constants.feishuHost plus the path. The
     * status is logged only, the body text is returned whatever the status, and an IOException is
     * rethrown unchecked.
     */
    public String doHttpPatch(String bodyData,String token,String updateCalendarUrl){
        String msg = "";
        log.error("bodyData:{}",bodyData);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyData);
        try {
            Request request = new Request.Builder()
                    .url(Constants.feishuHost+updateCalendarUrl)
                    .method("PATCH", body)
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

    /**
     * Same rule as event creation: length 10 gets " 00:00:00", length 16 gets ":00", and only
     * length 19 is parsed into epoch seconds in Constants.timeZone; other lengths and blank
     * input give 0.
     */
    public long convertTimeStamp(String date){
        // A formatter is built per call, so no SimpleDateFormat instance is shared between threads
        // using this bean.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(java.util.TimeZone.getTimeZone(Constants.timeZone));
        long timestamp=0;
        if(StringUtils.isNotBlank(date)) {
            System.out.println(date.length());
            if(date.length()== 10) {
                date = date + " 00:00:00";
            }else if(date.length()==16){
                date=date+":00";
            }
            System.out.println(date);
            System.out.println(date.length());
            // A 19-character string that does not match the pattern makes parse fail, and that
            // failure surfaces as a RuntimeException rather than a 0 result.
            if(date.length()==19) {
                // 字符串转时间格式，时间转时间戳
                try {
                    // Millisecond time divided by 1000 with integer division gives whole epoch
                    // seconds.
                    timestamp = sdf.parse(date).getTime() / 1000;
                } catch (ParseException e) {
                    log.error("e:{}",e);
                    throw new RuntimeException(e);
                }
            }
            System.out.println(timestamp);
        }
        return timestamp;
    }

    /**
     * Manual check of the date conversion only. It works without Spring because convertTimeStamp
     * never touches the autowired token helper.
     */
    public static void main(String[] args) {
        String date="2025-07-18 09:00";
        System.out.println(date.length());
        Esb2FeishuCalendarUpdateUtil Esb2FeishuCalendarEventsUtil = new Esb2FeishuCalendarUpdateUtil();
        Esb2FeishuCalendarEventsUtil.convertTimeStamp(date);
    }
}
