/*
 * Creates a time-off event on the remote calendar service for one user and returns the new event's
 * id. createCalendarTimeOff gets a token, builds the JSON body and, when asked, turns the date
 * strings into epoch seconds through convertTimeStamp. It sends the body through doHttpPost and
 * then reads the id out of the reply. Failures that do not throw return an empty string; I/O and
 * date-parse errors are rethrown as RuntimeException.
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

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

/**
 * 创建日历休假日程
 *
 */
@Component
public class Esb2FeishuCreateCalendarTimeoffUtil {

    // 日志
    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuCreateCalendarTimeoffUtil.class);

    /**
     * Supplies the bearer token; each create call asks it for a token before sending anything.
     */
    @Autowired
    Esb2FeishuTokenUtil esb2FeishuTokenUtil;

    /**
     * 创建日历休假日程
     *
     * @param user_union_id
     * @param summary
     * @param description
     * @param start_date
     * @param end_date
     * @return
     */
    public String createCalendarTimeOff(String user_union_id, String summary, String description, String start_date, String end_date, String type){
        // Stays "" unless the reply has code "0" and a data.timeoff_event_id, so a blank token, an
        // empty body, a non-zero code or a missing key all return "".
        String timeoff_event_id = "";
        log.error("Esb2FeishuCalendarEventsUtil start");
        // 获取工号服务token
        String token = esb2FeishuTokenUtil.getToken();
        log.error("token obtained:{}", StringUtils.isNotBlank(token));
        if (StringUtils.isNotBlank(token)){
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("user_id", user_union_id);
            bodyJson.put("title", summary);
            bodyJson.put("description", description);
            bodyJson.put("timezone", Constants.timeZone);
            // With type "timestamp" both dates go through convertTimeStamp and are sent as decimal
            // strings of seconds; any other type sends the strings unchanged, so the caller must
            // already supply the service's format.
            if ("timestamp".equals(type)){
				// A blank date, or one whose length is not 10, 16 or 19, comes back as 0 and is
				// sent as "0".
				long startTime = convertTimeStamp(start_date);
				long endTime = convertTimeStamp(end_date);
				bodyJson.put("start_time", String.valueOf(startTime));
				bodyJson.put("end_time", String.valueOf(endTime));
            }else {
                bodyJson.put("start_time", start_date);
                bodyJson.put("end_time", end_date);
            }
            // post请求并获取响应结果
            String message = doHttpPost(bodyJson.toJSONString(), token);
            if (StringUtils.isNotBlank(message)){
                JSONObject returnData = JSONObject.parseObject(message);
                if (returnData.containsKey("code")){
                    String code = returnData.getString("code");
                    if ("0".equals(code)){
                        JSONObject dataJson = returnData.getJSONObject("data");
                        if (dataJson.containsKey("timeoff_event_id")) {
                            timeoff_event_id = dataJson.getString("timeoff_event_id");
                        }
                    }
                }
            }
        }
        return timeoff_event_id;
    }

    /**
     * post请求并获取响应结果
     *
     * @param bodyData
     * @param token
     * @return
     */
    public String doHttpPost(String bodyData, String token) {
        // 响应消息
        String msg = "";
        log.error("bodyData:{}", bodyData);
        // 连接对象
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // 请求体对象
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType,  bodyData);
        // 请求对象
        Request request = null;
        // The HTTP status is only logged, and the body is returned whatever the status, so success
        // is decided by the caller's check of the JSON code; an IOException from execute or from
        // reading the body is rethrown unchecked.
        try {
            request = new Request.Builder()
                    .url(Constants.feishuHost + Constants.createTimeoffUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            // 响应对象
            Response response = client.newCall(request).execute();
            // 响应状态码
            int code = response.code();
            log.error("code:{}", code);
            // 响应消息
            msg = response.body().string();
            log.error("msg:" + msg);
        } catch (IOException e) {
            log.error("e:" + e);
            throw new RuntimeException(e);
        }
        return msg;
    }


    /**
     * 时间日期转成10位时间戳（秒）
     *
     * @param date
     * @return
     */
    public long convertTimeStamp(String date){
        // Built per call because SimpleDateFormat is not thread-safe; it parses in Constants.timeZone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(java.util.TimeZone.getTimeZone(Constants.timeZone));
        // 定义待时间戳（秒）
        long timestamp = 0;
        // Blank input skips parsing and returns 0.
        if (StringUtils.isNotBlank(date)){
            System.out.println(date.length());
            // Pads the short forms to the 19-character pattern: "2025-07-18" (10) gains "
            // 00:00:00" and "2025-07-18 09:00" (16) gains ":00"; any other length is not parsed
            // and gives 0.
            if (date.length() == 10){
                date = date + " 00:00:00";
            }else if (date.length() == 16){
				date = date + ":00";
			}
            System.out.println(date);
            System.out.println(date.length());
            if (date.length() == 19){
                try {
                    // getTime is in milliseconds, and integer division by 1000 drops the
                    // remainder, e.g. 1752800400999 ms gives 1752800400 s; the default lenient
                    // parser rolls over out-of-range fields, while unmatched text throws and is
                    // rethrown unchecked.
                    timestamp = sdf.parse(date).getTime() / 1000;
                } catch (ParseException e) {
                    log.error("e:{}", e);
                    throw new RuntimeException(e);
                }
            }
            System.out.println(timestamp);
        }
        return timestamp;
    }


    /**
     * Runs convertTimeStamp on a 16-character sample, which takes the ":00" padding branch; the
     * instance is made with new, so the autowired token field is null, and convertTimeStamp never
     * touches it.
     */
    public static void main(String[] args) {
        String date = "2025-07-18 09:00";
        System.out.println(date.length());
        Esb2FeishuCreateCalendarTimeoffUtil Esb2FeishuCalendarEventsUtil = new Esb2FeishuCreateCalendarTimeoffUtil();
        Esb2FeishuCalendarEventsUtil.convertTimeStamp(date);
    }

}
