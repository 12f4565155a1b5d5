/*
 * Creates a calendar event in a given calendar and returns the new event's id.
 * createCalendarEvents gets a token and builds the event body from its arguments and from fixed
 * values in Constants. It turns the date strings into epoch seconds through convertTimeStamp, then
 * posts to a path formatted from the calendar id and a fresh random UUID via doHttpPost. The reply
 * is searched for code "0" and data.event.event_id; any other outcome yields an empty string. main
 * only exercises the date conversion.
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
public class Esb2FeishuCalendarEventsUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuCalendarEventsUtil.class);
    @Autowired
    Esb2FeishuTokenUtil esb2FeishuTokenUtil;
    public String createCalendarEvents(String calendar_id,String summary, String description, String start_date, String end_date, String location_name, String location_address){
        String event_id="";
        log.error("Esb2FeishuCalendarEventsUtil start");
        // 1、获取 token
        String token = esb2FeishuTokenUtil.getToken();
        log.error("token obtained:"+StringUtils.isNotBlank(token));
        if(StringUtils.isNotBlank(token)) {
            // 2、参数拼接 bodyData
            JSONObject bodyJson=new JSONObject();
            bodyJson.put("summary",summary);
            bodyJson.put("description",description);
            bodyJson.put("need_notification",Constants.need_notification);
            // A blank start_date leaves start_time out of the body entirely. A non-blank date of
            // an unsupported length is still sent, with timestamp "0", because convertTimeStamp
            // returns 0 for it; the same holds for end_date below.
            if(StringUtils.isNotBlank(start_date)){
                long startTime = convertTimeStamp(start_date);
                JSONObject startJson=new JSONObject();
                // The timestamp is sent as a string of whole seconds, not as a JSON number.
                startJson.put("timestamp",String.valueOf(startTime));
                bodyJson.put("start_time",startJson);
            }
            if(StringUtils.isNotBlank(end_date)){
                long endTime = convertTimeStamp(end_date);
                JSONObject endJson=new JSONObject();
                endJson.put("timestamp",String.valueOf(endTime));
                bodyJson.put("end_time",endJson);
            }
            bodyJson.put("visibility",Constants.visibility);
            bodyJson.put("attendee_ability",Constants.attendee_ability);
            bodyJson.put("free_busy_status",Constants.free_busy_status);
            // Both name and address must be non-blank; if only one is given, no location object is
            // sent at all.
            if(StringUtils.isNotBlank(location_name)&&StringUtils.isNotBlank(location_address)) {
                JSONObject locationJson = new JSONObject();
                locationJson.put("name", location_name);
                locationJson.put("address", location_address);
                bodyJson.put("location",locationJson);
            }
            bodyJson.put("color",Constants.color);
            // reminders is an array with a single entry whose minutes value comes from Constants,
            // so every created event gets exactly one reminder.
            JSONArray remindersArray=new JSONArray();
            JSONObject remindersJson=new JSONObject();
            remindersJson.put("minutes",Constants.minutes);
            remindersArray.add(remindersJson);
            bodyJson.put("reminders",remindersArray);

            // A new random UUID goes into the path as the template's second argument, after
            // calendar_id. Two calls with identical arguments therefore still send different
            // paths.
            String uuid=UUID.randomUUID().toString();
            String calendarEventsUrl=String.format(Constants.calendarEventsUrl,calendar_id,uuid);
            log.error("calendarEventsUrl:{}",calendarEventsUrl);
            log.error("bodyJson:{}",bodyJson.toJSONString());
            String message = this.doHttpPost(bodyJson.toJSONString(), token, calendarEventsUrl);
            if(StringUtils.isNotBlank(message)) {
                JSONObject returnData = JSONObject.parseObject(message);
                if(returnData.containsKey("code")){
                    String code=returnData.getString("code");
                    // Only a string-equal "0" counts as success. Any other code leaves event_id as
                    // "".
                    if("0".equals(code)){
                        JSONObject dataJson=returnData.getJSONObject("data");
                        JSONObject eventJson=dataJson.getJSONObject("event");
                        // If data.event has no event_id key, the method returns "" even though the
                        // code was "0".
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
     * Sends the JSON body as a POST with a bearer header to Constants.feishuHost plus the given
     * path. It returns the body text regardless of HTTP status and wraps an IOException in a
     * RuntimeException after logging it.
     */
    public String doHttpPost(String bodyData,String token,String calendarEventsUrl){
        String msg="";
        log.error("bodyData:{}",bodyData);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyData);
        try {
            Request request = new Request.Builder()
                    .url(Constants.feishuHost+calendarEventsUrl)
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

    /**
     * Converts a date string to epoch seconds in Constants.timeZone. Length 10 is padded to
     * midnight and length 16 gets ":00" seconds; e.g. "2025-07-18" becomes "2025-07-18 00:00:00".
     * Any other length that is not 19 returns 0, as does a blank input.
     */
    public long convertTimeStamp(String date){
        // A new formatter is created on each call, so concurrent calls on this shared bean never
        // use the same SimpleDateFormat instance.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Parsing uses Constants.timeZone rather than the JVM default, so the same input string
        // yields the same epoch value on any host.
        sdf.setTimeZone(java.util.TimeZone.getTimeZone(Constants.timeZone));
        long timestamp=0;
        if(StringUtils.isNotBlank(date)) {
            System.out.println(date.length());
            // Only lengths 10 and 16 are padded, for example "yyyy-MM-dd HH:mm" (16 characters)
            // gains ":00" and reaches 19. A value with seconds already present is left unchanged.
            if(date.length()== 10) {
                date = date + " 00:00:00";
            }else if(date.length()==16){
                date=date+":00";
            }
            System.out.println(date);
            System.out.println(date.length());
            // Strings that are not 19 characters long after padding skip parsing and return 0. A
            // 19-character string that cannot be parsed with the pattern throws a RuntimeException
            // instead.
            if(date.length()==19) {
                // 字符串转时间格式，时间转时间戳
                try {
                    // getTime returns milliseconds; integer division by 1000 drops the remainder
                    // and gives whole seconds.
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
     * Manual check that converts a 16-character sample and prints the intermediate lengths and the
     * result. It creates the class directly, which works because convertTimeStamp never uses the
     * token helper.
     */
    public static void main(String[] args) {
        String date="2025-07-18 09:00";
        System.out.println(date.length());
        Esb2FeishuCalendarEventsUtil Esb2FeishuCalendarEventsUtil = new Esb2FeishuCalendarEventsUtil();
        Esb2FeishuCalendarEventsUtil.convertTimeStamp(date);
    }
}
